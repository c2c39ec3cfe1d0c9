package fm.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AndroidAudioTest {
	static class Log implements CaptureEvent, RenderEvent {
		final BlockingQueue<Buffer> buffers = new LinkedBlockingQueue<Buffer>();
		public void onBufferCaptured(Buffer buffer) { buffers.add(buffer); }
		public void onDebugMessageLogged(String message) { }
		public void onInfoMessageLogged(String message) { }
		public void onWarnMessageLogged(String message) { }
		public void onErrorMessageLogged(String message) { }
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.resetTest();
	}

	@Test
	public void microphoneSamplesComeOutAsBuffersOnlyWithThePermission() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try {
			new AndroidCapturer(app);
			fail("captured without RECORD_AUDIO");
		} catch (Exception expected) {
		}
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		final AtomicInteger next = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int length, boolean blocking) {
				for (int i = 0; i < length; i++) data[offset + i] = (byte) next.getAndIncrement();
				try { Thread.sleep(5); } catch (InterruptedException e) { }
				return length;
			}
		});
		AndroidCapturer capturer = new AndroidCapturer(app);
		capturer.setDesiredClockRate(16000);
		capturer.setDesiredChannels(1);
		Log log = new Log();
		capturer.initialize(log);
		assertTrue(capturer.start());
		Buffer first = log.buffers.poll(5, TimeUnit.SECONDS);
		Buffer second = log.buffers.poll(5, TimeUnit.SECONDS);
		capturer.stop();
		assertEquals(16000, capturer.getClockRate());
		assertEquals(640, first.getLength());
		assertEquals(0, first.getData()[0]);
		assertEquals((byte) 640, second.getData()[second.getIndex()]);
	}

	@Test
	public void renderedAudioIsWrittenToTheTrackAfterTheStartThreshold() throws Exception {
		final BlockingQueue<byte[]> written = new LinkedBlockingQueue<byte[]>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
		AndroidRenderer renderer = new AndroidRenderer();
		renderer.initialize(new Log(), 8000, 1);
		byte[] frame = new byte[320];
		java.util.Arrays.fill(frame, (byte) 7);
		int audio = 0;
		for (int i = 0; i < 10; i++) renderer.render(new Buffer(frame, 0, frame.length));
		long end = System.currentTimeMillis() + 5000;
		while (audio < 3200 && System.currentTimeMillis() < end) {
			byte[] data = written.poll(1, TimeUnit.SECONDS);
			for (int i = 0; data != null && i < data.length; i++) if (data[i] == 7) audio++;
		}
		renderer.destroy();
		assertEquals(3200, audio);
	}
}
