package media.video;

/**
 * Receives frames and log messages from the capturer. onBufferCaptured is called on the frame
 * delivery thread, and a throw from it is caught there and reported through onErrorMessageLogged.
 */
public interface CaptureEvent {
    /**
     * Invoked when video buffer has been acquired from AndroidCapturer.
     *
     * @param buffer The video buffer captured.
     */
    void onBufferCaptured(final Buffer buffer);

    /**
     * Adds a new message to capturer's log.
     *
     * @param message The log message.
     */
    void onDebugMessageLogged(final String message);

    /**
     * Adds a new message to capturer's log.
     *
     * @param message The log message.
     */
    void onInfoMessageLogged(final String message);

    /**
     * Adds a new message to capturer's log.
     *
     * @param message The log message.
     */
    void onWarnMessageLogged(final String message);

    /**
     * Adds a new message to capturer's log.
     *
     * @param message The log message.
     */
    void onErrorMessageLogged(final String message);

    /**
     * Adds a new message to capturer's log.
     *
     * @param message The log message.
     */
    void onFatalMessageLogged(final String message);

}
