package fm.icelink.webrtc;

import java.awt.GraphicsEnvironment;

import org.junit.runner.notification.RunListener;

/**
 * Registered with surefire, so it is made before any test runs: Robolectric's test runner sets
 * java.awt.headless=true for the whole JVM when it loads, and AWT reads that setting only once, so
 * reading it here first keeps the display (xvfb-run's) usable for the desktop media tests.
 */
public class DisplayListener extends RunListener {
	public DisplayListener () {
		// Only the side effect matters: AWT settles its headless setting now, before the test
		// runner can change it.
		GraphicsEnvironment.isHeadless ();
	}
}
