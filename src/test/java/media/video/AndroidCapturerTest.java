/*
 * Drives AndroidCapturer against Robolectric's shadow camera, with two cameras registered and a
 * desired 300x200 at 10 frames per second. Frames pushed through the shadow's preview callback are
 * collected by the Frames listener. The test checks that the front camera is chosen and that a
 * frame keeps the camera's 320x240 size, its 270 orientation and its bytes. It also checks that a
 * frame arriving too soon after another is dropped, and that a frame taken while muted comes out
 * black.
 */
package media.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.TextureView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class AndroidCapturerTest {
	/**
	 * The listener queues each captured buffer for the test to poll, and ignores log messages.
	 */
	static class Frames implements CaptureEvent {
		final BlockingQueue<Buffer> buffers = new LinkedBlockingQueue<Buffer>();
		public void onBufferCaptured(Buffer buffer) { buffers.add(buffer); }
		public void onDebugMessageLogged(String message) { }
		public void onInfoMessageLogged(String message) { }
		public void onWarnMessageLogged(String message) { }
		public void onErrorMessageLogged(String message) { }
		public void onFatalMessageLogged(String message) { }
	}

	/**
	 * The shadow camera's info is registered by camera number, and the capturer reads facing and
	 * orientation from it.
	 */
	static void addCamera(int number, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(number, info);
	}

	@Test
	public void previewFramesComeOutAtTheCameraSizeThrottledAndBlackWhenMuted() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		Application app = RuntimeEnvironment.getApplication();
		AndroidCapturer capturer = new AndroidCapturer(app, Scale.Contain, new TextureView(app));
		capturer.setDesiredWidth(300);
		capturer.setDesiredHeight(200);
		capturer.setDesiredFrameRate(10);
		Frames frames = new Frames();
		capturer.initialize(frames);
		assertTrue(capturer.start());
		// Number 1 is the front-facing camera, whose 270 orientation shows up as the buffer's
		// rotation.
		assertEquals(1, capturer.getDeviceNumber());
		assertEquals("Android Camera (Front)", capturer.getLabel());

		// 320*240*3/2 = 115200 bytes: a full-size luma plane plus chroma at a quarter size each.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 50);
		ShadowCamera camera = shadowOf(capturer.getCamera());
		// A clone is passed so the later comparison uses an untouched copy.
		camera.invokePreviewCallback(frame.clone());
		Buffer buffer = frames.buffers.poll(5, TimeUnit.SECONDS);
		assertEquals(320, buffer.getWidth());
		assertEquals(240, buffer.getHeight());
		assertEquals(270, buffer.getRotate());
		assertArrayEquals(frame, buffer.getPlanes()[0].getData());

		// This frame comes before the clock moves, so it is dropped. Otherwise the next poll would
		// return bytes of 50, not 0.
		camera.invokePreviewCallback(frame.clone());
		// Advancing by 100 ms, the interval for 10 frames per second, lets the next frame through.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 100);
		capturer.setIsMuted(true);
		camera.invokePreviewCallback(frame.clone());
		byte[] black = frames.buffers.poll(5, TimeUnit.SECONDS).getPlanes()[0].getData();
		capturer.stop();
		// Nothing besides the muted frame was queued, which confirms the earlier frame was
		// dropped.
		assertNull(frames.buffers.poll());
		assertEquals(0, black[0]);
		// Black means luma 0 and chroma 128, which as a signed byte reads -128.
		assertEquals(-128, black[black.length - 1]);
	}
}
