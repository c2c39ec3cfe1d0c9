/*
 * Camera preview callback that drops frames arriving within minFrameInterval of the last accepted
 * one, then hands accepted frames to the delivery thread.
 */
package media.video;

import android.hardware.Camera;
import android.os.SystemClock;

class PreviewFrameCallback implements Camera.PreviewCallback {

    final AndroidCapturer capturer;

    PreviewFrameCallback(final AndroidCapturer capturer) {
        this.capturer = capturer;
    }


    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {

        long now = SystemClock.elapsedRealtime();

        // A lastFrameTime of -1 means nothing has been accepted yet, so the first frame always
        // passes.
        if ( capturer.lastFrameTime != -1 && (now - capturer.lastFrameTime) < capturer.minFrameInterval ) {
            return;
        }

        capturer.lastFrameTime = now;

        synchronized (capturer.frameLock) {
            capturer.pendingFrame = bytes;
            capturer.frameLock.notify();
        }
    }
}
