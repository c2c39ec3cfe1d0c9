/*
 * When the preview view is attached to a window, gives the capturer's current camera to its
 * preview if both exist; detaching does nothing.
 */
package media.video;

import android.view.View;

class CameraAttachListener implements View.OnAttachStateChangeListener {

    final AndroidCapturer capturer;

    CameraAttachListener(AndroidCapturer capturer) {
        this.capturer = capturer;
    }

    @Override
    public void onViewAttachedToWindow(View view) {

        if (capturer.preview != null && capturer.camera != null) {
            capturer.preview.setCamera(capturer.camera);
        }

    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Not used.
    }
}
