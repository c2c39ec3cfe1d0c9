package fm.audio;

/**
 * Receives log messages from AndroidRenderer and its RenderThread.
 */
public interface RenderEvent {
	/**
	 * Debug, info and error mirror CaptureEvent's log callbacks, without warn.
	 */
	void onDebugMessageLogged(String message);

	void onInfoMessageLogged(String message);

	void onErrorMessageLogged(String message);
}
