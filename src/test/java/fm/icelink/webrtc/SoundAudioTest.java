package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.Test;

import fm.SingleAction;

/** Desktop sound through javax.sound (the default render and capture providers off Android), with and without a sound device. */
public class SoundAudioTest {
	/**
	 * Stands in for a sound card (this machine has none); javax.sound finds it through
	 * META-INF/services. While present it has one mixer, whose lines keep what is written, report
	 * the set play position, and capture samples of value 7.
	 */
	public static class Device extends MixerProvider {
		/**
		 * javax.sound creates this provider itself, so the tests steer it through these statics.
		 * Audio threads read them, hence volatile.
		 */
		static volatile boolean present;
		static volatile long position;
		static final ByteArrayOutputStream written = new ByteArrayOutputStream ();
		/**
		 * An anonymous subclass is needed because Mixer.Info's constructor is protected.
		 */
		static final Mixer.Info info = new Mixer.Info ("Test Device", "test", "stand-in", "1") { };

		public Mixer.Info[] getMixerInfo () {
			return present ? new Mixer.Info[] { info } : new Mixer.Info[0];
		}

		public Mixer getMixer (Mixer.Info mixerInfo) {
			return (Mixer) fake (Mixer.class);
		}

		static Object fake (Class<?>... interfaces) {
			return Proxy.newProxyInstance (Device.class.getClassLoader (), interfaces, (proxy, method, args) -> {
				switch (method.getName ()) {
					case "getMixerInfo": return info;
					case "isLineSupported": return true;
					case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
					// One proxy implements both line types, so the same object answers render and
					// capture requests.
					case "getLine": return fake (SourceDataLine.class, TargetDataLine.class);
					// The test sets the play position directly, to control how much of what was
					// written counts as played.
					case "getLongFramePosition": return position;
					case "write":
						written.write ((byte[]) args[0], (int) args[1], (int) args[2]);
						return args[2];
					case "read":
						// The short sleep keeps a capture loop that calls read repeatedly from
						// spinning.
						Thread.sleep (5);
						Arrays.fill ((byte[]) args[0], (int) args[1], (int) args[1] + (int) args[2], (byte) 7);
						return args[2];
					// Identity equals and hashCode are needed because the fallback below would
					// give false and 0, so a proxy would not equal itself.
					case "equals": return proxy == args[0];
					case "hashCode": return System.identityHashCode (proxy);
				}
				Class<?> type = method.getReturnType ();
				// Every primitive return type handled here gets its zero, since returning null for
				// a primitive would throw. Void and object returns get null.
				return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : type == float.class ? (Object) 0f : null;
			});
		}
	}

	/** The default render provider, initialized and fed as AudioStream joins it to a remote peer's track (8 kHz mono). */
	private static DirectAudioCaptureProvider remoteTrackRenderingTo (AudioRenderProvider render) throws Exception {
		AudioRenderInitializeArgs args = new AudioRenderInitializeArgs ();
		args.setClockRate (8000);
		args.setChannels (1);
		render.initializeInternal (args);
		DirectAudioCaptureProvider capture = new DirectAudioCaptureProvider ();
		capture.startInternal ();
		MediaStreamTrack.fromAudioCapture (capture, false).addAudioRender (render);
		return capture;
	}

	@Test
	public void soundRenderProviderPlaysFramesOnTheLineAndTrimsItsQueue () throws Exception {
		// The device statics are shared by all tests, so reset them first.
		Device.present = true;
		Device.position = 0;
		Device.written.reset ();
		AudioRenderProvider render = new SoundAudioRenderProvider ();
		DirectAudioCaptureProvider capture = remoteTrackRenderingTo (render);
		byte[] frame = new byte[320];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (byte) i;
		}
		capture.sendFrame (new AudioBuffer (frame));
		// The first frame goes straight to the line unchanged.
		assertArrayEquals (frame, Device.written.toByteArray ());

		// Nothing is played: past 250 ms (2000 samples) queued, frames are dropped until the
		// queue has drained to half of that.
		for (int i = 0; i < 19; i++) {
			capture.sendFrame (new AudioBuffer (frame));
		}
		// Each frame is 160 samples (320 bytes, 8 kHz mono). After 12 frames 1920 samples are
		// queued, which is within 2000, so a 13th is written. At 2080 queued, the remaining seven
		// frames are dropped.
		assertEquals (13 * 320, Device.written.size ());
		// With 1000 samples played, 1080 are still queued, above the half mark of 1000, so this
		// frame is dropped.
		Device.position = 1000;
		capture.sendFrame (new AudioBuffer (frame));
		assertEquals (13 * 320, Device.written.size ());
		// Now 980 are queued, within half, so writing resumes.
		Device.position = 1100;
		capture.sendFrame (new AudioBuffer (frame));
		assertEquals (14 * 320, Device.written.size ());
		render.destroyInternal ();
	}

	@Test
	public void soundRenderProviderReportsAMissingDevice () throws Exception {
		Device.present = false;
		try {
			remoteTrackRenderingTo (new SoundAudioRenderProvider ());
			fail ();
		} catch (IllegalArgumentException e) {
			assertTrue (e.getMessage (), e.getMessage ().contains ("SourceDataLine"));
		}
	}

	/** Starts a local stream for audio only on a SoundAudioCaptureProvider, as UserMedia.getMedia does; returns the stream or the failure. */
	private static Object startAudio () throws Exception {
		// Room for one entry: exactly one of success or failure is expected.
		BlockingQueue<Object> result = new ArrayBlockingQueue<Object> (1);
		LocalStartArgs args = new LocalStartArgs ();
		args.setAudio (true);
		args.setOnSuccess (new SingleAction<LocalStartSuccessArgs> () { public void invoke (LocalStartSuccessArgs e) {
			result.add (e.getLocalStream ());
		}});
		args.setOnFailure (new SingleAction<LocalStartFailureArgs> () { public void invoke (LocalStartFailureArgs e) {
			result.add (e.getException ());
		}});
		LocalMediaStream stream = new LocalMediaStream ();
		stream.setAudioCaptureProvider (new SoundAudioCaptureProvider ());
		stream.initialize ();
		stream.start (args);
		// This is null if neither callback fires within 5 s, which then fails the caller's checks.
		return result.poll (5, TimeUnit.SECONDS);
	}

	@Test
	public void soundCaptureProviderCapturesFramesOrReportsAMissingDevice () throws Exception {
		Device.present = false;
		Object failure = startAudio ();
		assertTrue (String.valueOf (failure), failure instanceof Exception);
		assertEquals ("Could not access audio device. No audio capture device 0 (0 found).", ((Exception) failure).getMessage ());

		Device.present = true;
		LocalMediaStream stream = (LocalMediaStream) startAudio ();
		assertEquals ("Test Device", stream.getAudioTracks ()[0].getLabel ());
		BlockingQueue<AudioBuffer> frames = new ArrayBlockingQueue<AudioBuffer> (100);
		stream.getAudioCaptureProvider ().addOnFrame (new SingleAction<AudioFrameCapturedArgs> () { public void invoke (AudioFrameCapturedArgs e) {
			frames.offer (e.getBuffer ());
		}});
		AudioBuffer buffer = frames.poll (5, TimeUnit.SECONDS);
		// 20 ms of 16-bit samples at the capture clock rate and channels.
		assertEquals (AudioCodec.getCaptureClockRate () / 50 * AudioCodec.getCaptureChannels () * 2, buffer.getLength ());
		// The device fills every captured byte with 7.
		assertEquals (7, buffer.getData ()[buffer.getIndex ()]);
		stream.stop ();
	}

	@Test
	public void audioResumedWhenTheDeviceIsBackCapturesAgain () throws Exception {
		Device.present = true;
		LocalMediaStream stream = (LocalMediaStream) startAudio ();
		assertTrue (stream.pauseAudio ());
		// the device is gone when the user first resumes, and back the next time
		Device.present = false;
		// A failed resume must leave the stream paused, so that a later resume can try the device
		// again.
		assertFalse (stream.resumeAudio ());
		assertTrue (stream.getAudioIsPaused ());
		Device.present = true;
		assertTrue (stream.resumeAudio ());
		BlockingQueue<AudioBuffer> frames = new ArrayBlockingQueue<AudioBuffer> (100);
		stream.getAudioCaptureProvider ().addOnFrame (new SingleAction<AudioFrameCapturedArgs> () { public void invoke (AudioFrameCapturedArgs e) {
			frames.offer (e.getBuffer ());
		}});
		assertTrue (frames.poll (5, TimeUnit.SECONDS) != null);
		stream.stop ();
	}
}
