package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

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
		AudioMixer mixer = new AudioMixer (8000, 1, 20);
		final ArrayBlockingQueue<byte[]> frames = new ArrayBlockingQueue<byte[]> (100);
		mixer.addOnFrame (new SingleAction<AudioBuffer> () {
			public void invoke (AudioBuffer buffer) {
				frames.offer (buffer.getData ().clone ());
			}
		});
		mixer.addSource ("a", 8000, 1);
		mixer.addSourceFrame ("a", constant (160, 1000));
		mixer.addSourceFrame ("a", constant (160, 30000));
		// "b" comes at 16 kHz and is resampled to the mixer's rate
		mixer.addSource ("b", 16000, 1);
		mixer.addSourceFrame ("b", constant (320, 300));
		mixer.addSourceFrame ("b", constant (320, 10000));
		mixer.start ();
		byte[] first = frames.poll (2, TimeUnit.SECONDS);
		byte[] second = frames.poll (2, TimeUnit.SECONDS);
		mixer.stop ();
		assertNotNull (second);
		assertEquals (320, first.length);
		assertEquals (1300, SoundUtility.readPcmShort (first, 100));
		assertEquals (32767, SoundUtility.readPcmShort (second, 100));
	}
}
