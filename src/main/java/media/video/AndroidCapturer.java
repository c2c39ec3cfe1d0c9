/*
 * Drives one Camera1 capture session. start picks a device and preview size, fills the shared
 * fields and resets the frame state, then hands this object to the delivery thread, the preview
 * callback and CameraPreview. stop undoes this in reverse and then waits for the thread, waking it
 * through frameLock. running and stopped are volatile flags read across threads. The attach
 * listener added in the constructor stays on the view until destroy.
 */
package media.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.TextureView;

import java.util.Locale;

/**
 * Captures NV21 frames from a camera through the Camera1 API and shows its preview in a
 * TextureView. PreviewFrameCallback keeps the newest frame, no sooner than the desired frame rate
 * allows, and FrameDeliveryThread hands it to the CaptureEvent.
 */
public class AndroidCapturer {

    Camera camera;
    CameraPreview preview;
    CaptureEvent captureEvent;
    final Object frameLock = new Object();
    byte[] pendingFrame;
    /**
     * Reset to -1 on every start, alongside pendingFrame, so nothing from an earlier session
     * carries over.
     */
    long lastFrameTime = -1;
    /**
     * Milliseconds, from 1000 / desiredFrameRate in integer division: 30 gives 33, 15 gives 66,
     * and 0 or a rate above 1000 gives 0.
     */
    long minFrameInterval;
    int rotation;
    /**
     * The preview size the camera actually took, read back after setParameters; zero until the
     * first start, which CameraPreview.run checks before scaling.
     */
    int width;
    int height;
    volatile boolean running;
    /**
     * True from the outset so a stop() called before any start() returns without waiting; start
     * sets it false just before launching the delivery thread.
     */
    volatile boolean stopped = true;

    private final TextureView view;
    private final CameraAttachListener attachListener;
    /**
     * Negative means no choice was made, and start then picks the front camera.
     */
    private int desiredDeviceNumber = -1;
    /**
     * Zero keeps the camera's default preview size, since start applies the nearest size only when
     * both width and height are positive.
     */
    private int desiredWidth;
    private int desiredHeight;
    private int desiredFrameRate;
    private int deviceNumber;
    private volatile boolean isMuted;
    private volatile boolean isPreviewMuted;

    public AndroidCapturer(Context context, Scale scale, TextureView view) {
        this.view = view;
        preview = new CameraPreview(this, view, scale);
        attachListener = new CameraAttachListener(this);
        view.addOnAttachStateChangeListener(attachListener);
    }

    public void setDesiredDeviceNumber(int value) {
        desiredDeviceNumber = value;
    }

    public void setDesiredWidth(int value) {
        desiredWidth = value;
    }

    public void setDesiredHeight(int value) {
        desiredHeight = value;
    }

    public void setDesiredFrameRate(int value) {
        desiredFrameRate = value;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public Camera getCamera() {
        return camera;
    }

    public Object getPreviewControl() {
        return view;
    }

    public boolean getIsMuted() {
        return isMuted;
    }

    public void setIsMuted(boolean value) {
        isMuted = value;
    }

    public boolean getIsPreviewMuted() {
        return isPreviewMuted;
    }

    public void setIsPreviewMuted(boolean value) {
        isPreviewMuted = value;
    }

    /**
     * Must be called before start(), which logs through the event.
     */
    public void initialize(CaptureEvent event) {
        captureEvent = event;
    }

    public void destroy() {
        view.removeOnAttachStateChangeListener(attachListener);
    }

    /**
     * Opens the desired camera (the front one when none is desired) at the supported preview size
     * nearest the desired one, and starts the preview and frame delivery.
     */
    public boolean start() {
        // With no front camera findCamera gives -1, so camera 0 is used instead.
        int number = desiredDeviceNumber >= 0 ? desiredDeviceNumber : getFrontDeviceNumber();
        if (number < 0) {
            number = 0;
        }

        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(number, info);
            camera = Camera.open(number);
            deviceNumber = number;
            rotation = info.orientation;

            Camera.Parameters parameters = camera.getParameters();
            // Nearest means the smallest sum of width and height differences: for a desired
            // 640x480, 640x360 scores 120 and 800x600 scores 280, so 640x360 wins. On a tie the
            // earlier size stays, since the test is strict.
            Camera.Size nearest = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (nearest == null || distance(size) < distance(nearest)) {
                    nearest = size;
                }
            }
            if (nearest != null && desiredWidth > 0 && desiredHeight > 0) {
                parameters.setPreviewSize(nearest.width, nearest.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // Read back from the camera rather than taken from nearest, so width and height hold
            // what was really set.
            Camera.Size size = camera.getParameters().getPreviewSize();
            width = size.width;
            height = size.height;

            minFrameInterval = desiredFrameRate > 0 ? 1000 / desiredFrameRate : 0;
            lastFrameTime = -1;
            pendingFrame = null;
            running = true;
            stopped = false;
            new FrameDeliveryThread(this, width, height).start();

            camera.setPreviewCallback(new PreviewFrameCallback(this));
            preview.setCamera(camera);
            camera.startPreview();
            captureEvent.onInfoMessageLogged(String.format(Locale.getDefault(), "Video capture: %s, %dx%d", getLabel(), width, height));
            return true;
        } catch (Exception e) {
            captureEvent.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not start video capture on camera %d. %s", number, e));
            stop();
            return false;
        }
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - desiredWidth) + Math.abs(size.height - desiredHeight);
    }

    /**
     * Stops the preview, releases the camera and waits until the delivery thread has left its
     * loop, waking it until it has.
     */
    public void stop() {
        running = false;

        if (camera != null) {
            // The callback is cleared first so no further frame reaches it while the camera shuts
            // down.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            // Clearing CameraPreview's camera keeps a later surface from being handed the released
            // camera.
            preview.setCamera(null);
            camera.release();
            camera = null;
        }

        // Notifying under frameLock wakes the delivery thread if it is waiting on the lock. The
        // loop repeats about every millisecond until stopped is true, and an interrupt ends it
        // early.
        while (!stopped) {
            synchronized (frameLock) {
                frameLock.notify();
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public String getLabel() {
        return getLabel(deviceNumber);
    }

    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getLabel(i);
        }
        return names;
    }

    private static String getLabel(int number) {
        // A number past the last camera is labelled by the number itself, so with two cameras, 5
        // gives Android Camera (5). Otherwise the label says only Front or Back, so two back
        // cameras share one label.
        if (number >= Camera.getNumberOfCameras()) {
            return "Android Camera (" + number + ")";
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(number, info);
        return "Android Camera (" + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Back") + ")";
    }

    public int getFrontDeviceNumber() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public int getRearDeviceNumber() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Returns the first camera in index order with that facing, or -1 when none has it.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
