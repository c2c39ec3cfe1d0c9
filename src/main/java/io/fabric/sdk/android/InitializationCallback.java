package io.fabric.sdk.android;

/**
 * Hears how an initialization ended: success with its result, or failure with its cause.
 */
public interface InitializationCallback<T> {

    /**
     * Called when initialization ends well, with what it produced.
     */
    void success(T result);

    void failure(Exception cause);
}
