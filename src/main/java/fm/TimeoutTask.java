package fm;

import java.util.TimerTask;

/** The scheduled task of a {@link TimeoutTimer}: when it runs, the timer times out. */
public class TimeoutTask extends TimerTask {
	private final TimeoutTimer timer;

	public TimeoutTask (TimeoutTimer timer) {
		this.timer = timer;
	}

	@Override
	public void run () {
		// Runs on the thread of the java.util.Timer, not on the caller's thread.
		timer.onTimeout ();
	}
}
