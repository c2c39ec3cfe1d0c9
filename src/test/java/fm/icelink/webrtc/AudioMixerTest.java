package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import fm.SingleAction;

/** AudioMixer adds its sources sample by sample. */
public class AudioMixerTest {
	static AudioBuffer constant (int samples, int value) {
		byte[] data = new byte[2 * samples];
		for (int i = 0; i < samples; i++) {
			SoundUtility.writePcmShort ((short)value, data, 2 * i);
		}
		return new AudioBuffer (data);
	}

	@Test
	public void sumsTwoSourcesClippingAtTheTop () throws Exception {
		// 20 ms at 8 kHz mono is 160 samples, or the 320 bytes asserted for the first frame.
		AudioMixer mixer = new AudioMixer (8000, 1, 20);
		final ArrayBlockingQueue<byte[]> frames = new ArrayBlockingQueue<byte[]> (100);
		mixer.addOnFrame (new SingleAction<AudioBuffer> () {
			public void invoke (AudioBuffer buffer) {
				frames.offer (buffer.getData ().clone ());
			}
		});
		mixer.addSource ("a", 8000, 1);
		mixer.addSourceFrame ("a", constant (160, 1000));
		// Frames queued for one source are mixed in order: 1000 goes into the first mixed frame
		// and 30000 into the second.
		mixer.addSourceFrame ("a", constant (160, 30000));
		// "b" comes at 16 kHz and is resampled to the mixer's rate
		mixer.addSource ("b", 16000, 1);
		// 320 samples at 16 kHz also last 20 ms, so after resampling each of b's frames lines up
		// with one of a's.
		mixer.addSourceFrame ("b", constant (320, 300));
		mixer.addSourceFrame ("b", constant (320, 10000));
		mixer.start ();
		byte[] first = frames.poll (2, TimeUnit.SECONDS);
		byte[] second = frames.poll (2, TimeUnit.SECONDS);
		mixer.stop ();
		assertNotNull (second);
		assertEquals (320, first.length);
		// Sample 50 lies well inside the frame, away from the edges that resampling could touch:
		// 1000 + 300 = 1300.
		assertEquals (1300, SoundUtility.readPcmShort (first, 100));
		// 30000 + 10000 = 40000 is beyond the 16-bit range, so it is clipped to 32767.
		assertEquals (32767, SoundUtility.readPcmShort (second, 100));
	}

	@Test
	public void mixedCapturePausedAndResumedRaisesEachFrameOnce () throws Exception {
		LocalMediaStream stream = new LocalMediaStream ();
		stream.setAudioCaptureProvider (new MixedAudioCaptureProvider ());
		stream.initialize ();
		LocalStartArgs args = new LocalStartArgs ();
		args.setAudio (true);
		stream.start (args);
		final AtomicInteger frames = new AtomicInteger ();
		stream.getAudioCaptureProvider ().addOnFrame (new SingleAction<AudioFrameCapturedArgs> () {
			public void invoke (AudioFrameCapturedArgs e) {
				frames.incrementAndGet ();
			}
		});
		// Both calls must report success for the pause and resume to count.
		assertTrue (stream.pauseAudio ());
		Thread.sleep (100);
		assertTrue (stream.resumeAudio ());
		Thread.sleep (100);
		// The counter is reset after the settling sleeps, so only the one steady second that
		// follows is measured.
		frames.set (0);
		Thread.sleep (1000);
		stream.stop ();
		// the mixer gives a 20 ms frame 50 times a second; each frame raised twice doubles that
		assertEquals (50, frames.get (), 20);
	}
}
