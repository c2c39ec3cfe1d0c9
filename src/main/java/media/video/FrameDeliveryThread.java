/*
 * Consumer thread that turns camera frames into single-plane Buffers and passes them to the
 * capturer's CaptureEvent. PreviewFrameCallback stores each frame in pendingFrame and notifies
 * frameLock. This thread takes the frame under that lock, clears the slot, and delivers it on the
 * next pass outside the lock. The loop runs while capturer.running is set, and stopped is raised
 * only after it exits.
 */
package media.video;

import android.os.Process;

import java.util.Arrays;
import java.util.Locale;

class FrameDeliveryThread extends Thread {

    final AndroidCapturer capturer;
    final int width;
    final int height;

    FrameDeliveryThread(AndroidCapturer capturer, int width, int height) {
        super();

        this.capturer = capturer;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {

        // Raises the thread slightly above default priority, and only when it is not already at
        // -1.
        if (Process.getThreadPriority(Process.myTid()) != -1) {
            Process.setThreadPriority(-1);
        }

        byte[] frame = null;

        while (capturer.running) {

            if (frame != null) {
                try {
                    final Plane plane = new Plane();

                    plane.setData(frame);
                    plane.setLength(frame.length);
                    plane.setStride(width);

                    final Buffer buffer = new Buffer();

                    buffer.setWidth(width);
                    buffer.setHeight(height);
                    buffer.setPlanes(new Plane[]{plane});

                    // The preview's mute state is refreshed on every frame, so toggling takes
                    // effect on the next delivery.
                    if(capturer.getIsPreviewMuted()) {
                        capturer.preview.setMuted(true);
                    } else {
                        capturer.preview.setMuted(false);
                    }

                    if(capturer.getIsMuted()) {

                        // Black frame: zero luma, neutral chroma.
                        int lumaLength = frame.length * 2 / 3;
                        Arrays.fill(frame, 0, lumaLength, (byte) 0);
                        Arrays.fill(frame, lumaLength, frame.length, (byte) -128);

                    }

                    buffer.setRotate(capturer.rotation);

                    capturer.captureEvent.onBufferCaptured(buffer);

                } catch (Exception e) {
                    capturer.captureEvent.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not raise frame. %s", e));
                }
            }

            // Frames that arrive while a delivery is in progress overwrite one another, so only
            // the newest is kept. After a wake with no frame, frame stays null and delivery is
            // skipped.
            synchronized (capturer.frameLock) {

                if (capturer.pendingFrame == null) {
                    try {
                        capturer.frameLock.wait();
                    } catch (Exception ignored) {
                        // Ignored; the running flag is checked again.
                    }
                }

                frame = capturer.pendingFrame;
                capturer.pendingFrame = null;
            }

        }

        capturer.stopped = true;
    }
}
