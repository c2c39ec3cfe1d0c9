package media.video;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

/**
 * Shows a camera's preview in a TextureView, placed there by the capturer's Scale, and hides it
 * while the preview is muted. View changes are posted to the view's thread.
 */
class CameraPreview implements TextureView.SurfaceTextureListener, Runnable {

    final AndroidCapturer capturer;
    final TextureView view;
    final Scale scale;
    private Camera camera;
    private boolean muted;

    CameraPreview(AndroidCapturer capturer, TextureView view, Scale scale) {
        this.capturer = capturer;
        this.view = view;
        this.scale = scale;
        view.setSurfaceTextureListener(this);
    }

    /**
     * Shows the camera in the view, now if its surface is ready, else once it is; null detaches.
     */
    void setCamera(Camera camera) {
        this.camera = camera;
        // If the surface is not ready yet, onSurfaceTextureAvailable attaches the camera once it
        // is.
        if (camera != null && view.isAvailable()) {
            try {
                camera.setPreviewTexture(view.getSurfaceTexture());
            } catch (Exception e) {
                capturer.captureEvent.onErrorMessageLogged("Could not show the camera preview. " + e);
            }
        }
        // Posted even when detaching, so the mute state and scale are always applied on the view's
        // thread.
        view.post(this);
    }

    void setMuted(boolean muted) {
        if (this.muted != muted) {
            this.muted = muted;
            view.post(this);
        }
    }

    /**
     * Applies the mute state and the scale. Scale.getScaledFrame gives, in the view's space, the
     * rectangle that the whole camera frame fills.
     */
    @Override
    public void run() {
        view.setAlpha(muted ? 0f : 1f);
        int width = view.getWidth();
        int height = view.getHeight();
        // Waits until both the view and the frame sizes are known, so no rectangle is built with a
        // zero side.
        if (width > 0 && height > 0 && capturer.width > 0 && capturer.height > 0) {
            Rect frame = Scale.getScaledFrame(scale, width, height, capturer.width, capturer.height);
            Matrix matrix = new Matrix();
            // Maps the whole view onto the frame rectangle, so the stretched preview lands where
            // the Scale puts it.
            matrix.setRectToRect(new RectF(0, 0, width, height), new RectF(frame), Matrix.ScaleToFit.FILL);
            view.setTransform(matrix);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Read once, so the null check and the call see the same camera even if setCamera runs
        // meanwhile.
        Camera camera = this.camera;
        if (camera != null) {
            try {
                camera.setPreviewTexture(surface);
            } catch (Exception e) {
                capturer.captureEvent.onErrorMessageLogged("Could not show the camera preview. " + e);
            }
        }
        run();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        run();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the surface itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
