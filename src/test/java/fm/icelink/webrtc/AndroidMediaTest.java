/*
 * Robolectric tests of the Android media path, with the platform's audio recorder, audio track and
 * camera replaced by shadows whose static state the tear-down clears after each test.
 * UserMedia.getMedia is driven against a shadowed microphone and front camera, and the test checks
 * that Android providers are chosen and that captured audio and camera frames reach the stream's
 * handlers. Without the microphone permission, getMedia must fail with a fixed message. The
 * default audio render provider must write each rendered byte to the track exactly once, and the
 * ImageView render provider must turn RGBA and NV21 buffers into bitmap pixels. Callbacks run on
 * other threads and push into blocking queues, which the test thread polls with timeouts.
 */
package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.TextureView;
import android.widget.ImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;

import fm.DoubleAction;
import fm.SingleAction;

@RunWith(RobolectricTestRunner.class)
public class AndroidMediaTest {
	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// The shadows keep their settings in static state, so an audio source, track listeners or
		// camera entries left by one test would otherwise carry into the next.
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.resetTest();
		ShadowCamera.clearCameraInfo();
	}

	@Test
	public void getMediaStartsTheAndroidProvidersAndDeliversMicrophoneAndCameraFrames() throws Exception {
		// getMedia in this test and the next uses the provider defaults, so they get the
		// application context before it is called.
		DefaultProviders.setAndroidContext(app);
		// This grant is the only difference from the permission test, which leaves it out and gets
		// the failure callback instead.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int length, boolean blocking) {
				// Even bytes are 9 and odd bytes 0, which is why a byte at an even offset into a
				// captured buffer is later expected to be 9.
				for (int i = 0; i < length; i++) data[offset + i] = (byte) (i % 2 == 0 ? 9 : 0);
				// The short sleep paces reads, so the capture loop gets data at a steady rate
				// instead of as fast as it can call.
				try { Thread.sleep(5); } catch (InterruptedException e) { }
				return length;
			}
		});
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// A single camera at id 0 facing front, which the device label asserted below is built
		// from.
		ShadowCamera.addCameraInfo(0, front);

		// The queue holds Object because either callback may fill it. A failure puts an exception
		// here, and the cast below then throws; a timeout gives null, and the next line throws.
		final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		GetMediaArgs args = new GetMediaArgs(true, true);
		args.setVideoWidth(320);
		args.setVideoHeight(240);
		args.setOnSuccess(new SingleAction<GetMediaSuccessArgs>() {
			public void invoke(GetMediaSuccessArgs e) { results.add(e); }
		});
		args.setOnFailure(new SingleAction<GetMediaFailureArgs>() {
			public void invoke(GetMediaFailureArgs e) { results.add(e.getException()); }
		});
		UserMedia.getMedia(args);
		GetMediaSuccessArgs success = (GetMediaSuccessArgs) results.poll(5, TimeUnit.SECONDS);
		LocalMediaStream stream = success.getLocalStream();
		assertTrue(stream.getAudioCaptureProvider() instanceof AndroidAudioCaptureProvider);
		assertTrue(success.getLocalVideoControl() instanceof TextureView);
		assertEquals("Android Camera (Front)", success.getVideoDeviceLabel());

		final BlockingQueue<AudioBuffer> audio = new LinkedBlockingQueue<AudioBuffer>();
		final BlockingQueue<VideoBuffer> video = new LinkedBlockingQueue<VideoBuffer>();
		stream.addOnAudioCaptured(new DoubleAction<MediaStream, AudioFrameCapturedArgs>() {
			public void invoke(MediaStream s, AudioFrameCapturedArgs e) { audio.add(e.getBuffer()); }
		});
		stream.addOnVideoCaptured(new DoubleAction<MediaStream, VideoFrameCapturedArgs>() {
			public void invoke(MediaStream s, VideoFrameCapturedArgs e) { video.add(e.getBuffer()); }
		});
		Camera camera = ((AndroidVideoCaptureProvider) stream.getVideoCaptureProvider()).getCamera();
		// 320 × 240 × 3 / 2 = 115200 bytes: 76800 for full-size luma plus 38400 for the
		// quarter-size interleaved chroma of an NV21 frame.
		shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		VideoBuffer frame = video.poll(5, TimeUnit.SECONDS);
		AudioBuffer sound = audio.poll(5, TimeUnit.SECONDS);
		// Both buffers have been taken from the queues by now, so stopping first only ends
		// capture; the assertions read buffers already held.
		stream.stop();
		assertEquals(320, frame.getWidth());
		assertEquals(240, frame.getHeight());
		assertEquals(VideoFormat.NV21, frame.getFormat());
		// 48000 / 50 = 960 samples per 20 ms, times 4 bytes, which matches 16-bit stereo: 3840
		// bytes.
		assertEquals(48000 / 50 * 4, sound.getLength());
		assertEquals(9, sound.getData()[sound.getIndex() + 2]);
	}

	@Test
	public void getMediaFailsWithoutTheMicrophonePermission() throws Exception {
		DefaultProviders.setAndroidContext(app);
		final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		// Audio only and no permission grant, so the failure has to come from the audio device
		// check.
		GetMediaArgs args = new GetMediaArgs(true, false);
		args.setOnSuccess(new SingleAction<GetMediaSuccessArgs>() {
			public void invoke(GetMediaSuccessArgs e) { results.add(e); }
		});
		args.setOnFailure(new SingleAction<GetMediaFailureArgs>() {
			public void invoke(GetMediaFailureArgs e) { results.add(e.getException().getMessage()); }
		});
		UserMedia.getMedia(args);
		assertEquals("Could not access audio device. Audio capture permission has not been granted."
				+ " Please add android.permission.RECORD_AUDIO to your application manifest.", results.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void framesGivenToTheDefaultAudioRenderProviderAreWrittenToTheTrack() throws Exception {
		final BlockingQueue<byte[]> written = new LinkedBlockingQueue<byte[]>();
		// Each chunk the shadowed track receives is queued, so the test sees exactly what was
		// written.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
		AudioRenderProvider provider = DefaultProviders.getCreateAudioRenderProvider().invoke(new CreateAudioRenderProviderArgs());
		assertTrue(provider instanceof AndroidAudioRenderProvider);
		AudioRenderInitializeArgs args = new AudioRenderInitializeArgs();
		// At 8 kHz mono, each 320-byte buffer below holds 160 16-bit samples.
		args.setClockRate(8000);
		args.setChannels(1);
		provider.initializeInternal(args);
		byte[] pcm = new byte[320];
		java.util.Arrays.fill(pcm, (byte) 7);
		for (int i = 0; i < 10; i++) provider.renderInternal(new AudioBuffer(pcm));
		int played = 0;
		long end = System.currentTimeMillis() + 5000;
		// Ten buffers of 320 bytes, all 7, make 3200 bytes. The loop counts bytes equal to 7
		// across the chunks written, for up to 5 s. An exact 3200 means none were dropped and none
		// written twice.
		while (played < 3200 && System.currentTimeMillis() < end) {
			byte[] data = written.poll(1, TimeUnit.SECONDS);
			for (int i = 0; data != null && i < data.length; i++) if (data[i] == 7) played++;
		}
		provider.destroyInternal();
		assertEquals(3200, played);
	}

	@Test
	public void remoteFramesAreShownInTheImageView() throws Exception {
		ImageViewVideoRenderProvider provider = new ImageViewVideoRenderProvider(app, LayoutScale.Cover);
		ImageView view = (ImageView) provider.getControl();
		// LayoutScale.Cover is expected to map to CENTER_CROP.
		assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
		// a JPEG decoded on Android: RGBA bytes, format Custom
		byte[] rgba = { (byte) 255, 0, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 0, 0, (byte) 255, (byte) 255, 1, 2, 3, (byte) 255 };
		provider.render(new VideoBuffer(2, 2, new VideoPlane(rgba)));
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The RGBA bytes run row by row, so (0, 0) is red and (0, 1), the first pixel of the
		// second row, is blue, each as an ARGB int with full alpha.
		assertEquals(0xFFFF0000, bitmap.getPixel(0, 0));
		assertEquals(0xFF0000FF, bitmap.getPixel(0, 1));
		// a camera frame: NV21, luma then interleaved V and U
		byte[] nv21 = { 100, 100, 100, 100, (byte) 228, 28 };
		provider.render(new VideoBuffer(2, 2, 0, new VideoPlane(nv21), VideoFormat.NV21));
		bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Y 100, V +100, U -100: red 100 + 140, green 100 + 34 - 71, blue below 0
		assertEquals(0xFFF03F00, bitmap.getPixel(1, 1));
	}
}
