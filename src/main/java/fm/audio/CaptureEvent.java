package fm.audio;

/**
 * Receives captured audio and log messages from AndroidCapturer. onBufferCaptured is called on the
 * capture thread.
 */
public interface CaptureEvent {
	/**
	 * Invoked when an audio buffer has been read from the microphone.
	 *
	 * @param buffer The audio buffer captured.
	 */
	void onBufferCaptured(Buffer buffer);

	/**
	 * The three log callbacks carry plain text, split by severity: info, warn and error.
	 */
	void onInfoMessageLogged(String message);

	void onWarnMessageLogged(String message);

	void onErrorMessageLogged(String message);
}
