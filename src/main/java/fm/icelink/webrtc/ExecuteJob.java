package fm.icelink.webrtc;

/** A job handed to a thread runner (such as the Android UI thread); running it executes it. */
public abstract class ExecuteJob implements Runnable {
	public abstract void execute ();

	public void run () {
		// Only forwards, so subclasses put their work in execute().
		execute ();
	}
}
