package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

import fm.DoubleAction;
import fm.SingleAction;

/** Desktop video: a panel in a real AWT frame (run under Xvfb) shows what PanelVideoRenderProvider renders, and its right-click menu mutes. */
public class PanelVideoRenderProviderTest {
	private JFrame frame;

	@After
	public void close () throws Exception {
		if (frame != null) {
			EventQueue.invokeAndWait (() -> frame.dispose ());
		}
		frame = null;
	}

	/** A 100x100 panel on a green window. */
	private Component show (PanelVideoRenderProvider provider) throws Exception {
		Component panel = (Component) provider.getControl ();
		EventQueue.invokeAndWait (() -> {
			frame = new JFrame ();
			frame.setUndecorated (true);
			frame.getContentPane ().setLayout (null);
			frame.getContentPane ().setBackground (Color.GREEN);
			frame.getContentPane ().add (panel);
			panel.setBounds (0, 0, 100, 100);
			frame.setSize (100, 100);
			frame.setVisible (true);
		});
		return panel;
	}

	/** A 40x20 frame, red on the left and blue on the right. */
	private static VideoBuffer redBlue () throws Exception {
		byte[] data = new byte[40 * 20 * 3];
		for (int i = 0; i < 40 * 20; i++) {
			boolean left = i % 40 < 20;
			data[i * 3] = (byte) (left ? 0 : 255);
			data[i * 3 + 2] = (byte) (left ? 255 : 0);
		}
		return new VideoBuffer (40, 20, new VideoPlane (data), VideoFormat.BGR);
	}

	/** Waits until the screen shows the colour (as its strongest channel) at x, y of the panel. */
	private static boolean shows (Component panel, int x, int y, char colour) throws Exception {
		Robot robot = new Robot ();
		for (int i = 0; i < 50; i++) {
			robot.waitForIdle ();
			Point origin = panel.getLocationOnScreen ();
			Color c = robot.getPixelColor (origin.x + x, origin.y + y);
			int r = c.getRed (), g = c.getGreen (), b = c.getBlue ();
			char strongest = (r > 128 && g < 100 && b < 100) ? 'r' : (g > 128 && r < 100 && b < 100) ? 'g' : (b > 128 && r < 100 && g < 100) ? 'b' : '?';
			if (strongest == colour) {
				return true;
			}
			Thread.sleep (40);
		}
		return false;
	}

	@Test
	public void rendersFrameScaledAsItsLayoutScaleSays () throws Exception {
		// Contain fits the 2:1 frame in a 100x50 band (green above and below), Cover fills the
		// height and crops the sides, Stretch fills the whole panel.
		Object[][] cases = {
			{ LayoutScale.Contain, new int[] { 50, 10, 'g', 10, 50, 'r', 90, 50, 'b', 50, 90, 'g' } },
			{ LayoutScale.Cover, new int[] { 45, 5, 'r', 55, 95, 'b', 5, 50, 'r', 95, 50, 'b' } },
			{ LayoutScale.Stretch, new int[] { 10, 5, 'r', 90, 95, 'b', 45, 50, 'r', 55, 50, 'b' } },
		};
		for (Object[] scaleCase : cases) {
			PanelVideoRenderProvider provider = new PanelVideoRenderProvider ((LayoutScale) scaleCase[0]);
			Component panel = show (provider);
			provider.render (redBlue ());
			int[] points = (int[]) scaleCase[1];
			for (int i = 0; i < points.length; i += 3) {
				assertTrue (scaleCase[0] + " at " + points[i] + "," + points[i + 1], shows (panel, points[i], points[i + 1], (char) points[i + 2]));
			}
			if (scaleCase[0] == LayoutScale.Contain) {
				provider.setMirror (true);
				assertTrue (shows (panel, 10, 50, 'b'));
			}
			close ();
		}
	}

	@Test
	public void contextMenuMutesTheRemoteVideo () throws Exception {
		// Joined as VideoStream joins a remote peer's video: its capture, a track, the panel as
		// the track's render, the remote stream, then initializeInternal with both streams.
		DirectVideoCaptureProvider capture = new DirectVideoCaptureProvider ();
		capture.startInternal ();
		MediaStreamTrack track = MediaStreamTrack.fromVideoCapture (capture, false);
		PanelVideoRenderProvider provider = new PanelVideoRenderProvider (LayoutScale.Stretch);
		track.addVideoRender (provider);
		MediaStream remote = new MediaStream ("peer", null);
		remote.addVideoTrack (track);
		VideoRenderInitializeArgs args = new VideoRenderInitializeArgs ();
		args.setLocalStream (new LocalMediaStream ());
		args.setRemoteStream (remote);
		provider.initializeInternal (args);
		Component panel = show (provider);
		capture.sendFrame (VideoBuffer.createRed (40, 20));
		assertTrue (shows (panel, 50, 50, 'r'));

		// A right click opens the menu, which offers both mute toggles.
		EventQueue.invokeAndWait (() -> panel.dispatchEvent (new MouseEvent (panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis (), InputEvent.BUTTON3_DOWN_MASK, 50, 50, 1, true, MouseEvent.BUTTON3)));
		assertTrue (provider._contextMenu.getPopup ().isVisible ());
		JCheckBoxMenuItem muteAudio = (JCheckBoxMenuItem) provider._contextMenu.getPopup ().getComponent (0);
		JCheckBoxMenuItem muteVideo = (JCheckBoxMenuItem) provider._contextMenu.getPopup ().getComponent (1);
		assertEquals ("Mute Audio", muteAudio.getText ());
		assertEquals ("Mute Video", muteVideo.getText ());

		// Clicking Mute Video (the menu closes) mutes the remote stream's render: a blue frame no
		// longer shows.
		EventQueue.invokeAndWait (() -> { provider._contextMenu.getPopup ().setVisible (false); muteVideo.doClick (); });
		assertTrue (remote.getVideoIsMuted ());
		assertTrue (provider.getIsMuted ());
		capture.sendFrame (VideoBuffer.createBlue (40, 20));
		assertFalse (shows (panel, 50, 50, 'b'));

		// Unmuted from elsewhere, the menu follows and the video shows again.
		remote.unmuteVideo ();
		EventQueue.invokeAndWait (() -> { });
		assertFalse (muteVideo.isSelected ());
		capture.sendFrame (VideoBuffer.createBlue (40, 20));
		assertTrue (shows (panel, 50, 50, 'b'));
	}

	@Test
	public void withoutItsMenuTheProviderInitializesRendersAndIsDestroyed () throws Exception {
		List<Throwable> thrown = new CopyOnWriteArrayList<> ();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler ();
		Thread.setDefaultUncaughtExceptionHandler ((thread, e) -> thrown.add (e));
		try {
			PanelVideoRenderProvider provider = new PanelVideoRenderProvider (true);
			provider.initializeInternal (new VideoRenderInitializeArgs ());
			Component panel = show (provider);
			provider.render (VideoBuffer.createRed (40, 20));
			assertTrue (shows (panel, 50, 50, 'r'));
			provider.render (VideoBuffer.createBlue (40, 20));
			assertTrue (shows (panel, 50, 50, 'b'));
			provider.destroy ();
			EventQueue.invokeAndWait (() -> { });
			assertEquals (List.of (), thrown);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler (handler);
		}
	}

	@Test
	public void videoResumedWhenTheCameraIsFreeAgainRunsAgain () throws Exception {
		final boolean[] busy = { false };
		LocalMediaStream stream = new LocalMediaStream ();
		stream.setVideoCaptureProvider (new DirectVideoCaptureProvider () {
			public boolean start () {
				return !busy[0];
			}
		});
		stream.initialize ();
		LocalStartArgs args = new LocalStartArgs ();
		args.setVideo (true);
		stream.start (args);
		assertTrue (stream.pauseVideo ());
		// another program holds the camera when the user first resumes, and has let it go the next time
		busy[0] = true;
		assertFalse (stream.resumeVideo ());
		assertTrue (stream.getVideoIsPaused ());
		busy[0] = false;
		assertTrue (stream.resumeVideo ());
		assertFalse (stream.getVideoIsPaused ());
		stream.stop ();
	}

	@Test
	public void aCameraSetAfterTheStreamStoppedStillReportsItsDeviceAndFrames () throws Exception {
		LocalMediaStream stream = new LocalMediaStream ();
		stream.setVideoCaptureProvider (new DirectVideoCaptureProvider ());
		stream.initialize ();
		LocalStartArgs args = new LocalStartArgs ();
		args.setVideo (true);
		stream.start (args);
		stream.stop ();
		final List<Object> heard = new CopyOnWriteArrayList<> ();
		stream.addOnVideoDeviceNumberChanged (new SingleAction<VideoDeviceNumberChangedArgs> () {
			public void invoke (VideoDeviceNumberChangedArgs e) {
				heard.add (e.getDeviceNumber ());
			}
		});
		stream.addOnVideoCaptured (new DoubleAction<MediaStream, VideoFrameCapturedArgs> () {
			public void invoke (MediaStream sender, VideoFrameCapturedArgs e) {
				heard.add (e.getBuffer ().getWidth ());
			}
		});
		DirectVideoCaptureProvider camera = new DirectVideoCaptureProvider ();
		stream.setVideoCaptureProvider (camera);
		stream.start (args);
		camera.setDeviceNumber (1);
		camera.sendFrame (VideoBuffer.createRed (40, 20));
		stream.stop ();
		assertEquals (List.of (1, 40), heard);
	}
}
