package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import fm.icelink.RTPPacket;

/** PCM, PCMU and PCMA as the streams use them: captured audio encoded, packetized, depacketized and decoded. */
public class AudioCodecTest {
	/** A tone of the given frequency and amplitude: frames of 16-bit samples, every channel alike. */
	static byte[] tone (int rate, int channels, int frames, double frequency, double amplitude) {
		// Two bytes per sample per channel, so 4800 stereo frames take 19200 bytes.
		byte[] data = new byte[frames * channels * 2];
		for (int f = 0; f < frames; f++) {
			short sample = (short)Math.round (amplitude * Math.sin (2 * Math.PI * frequency * f / rate));
			for (int c = 0; c < channels; c++) {
				SoundUtility.writePcmShort (sample, data, 2 * (f * channels + c));
			}
		}
		return data;
	}

	/** The frequency of a mono tone, from its zero crossings. */
	static double frequency (byte[] data, int rate) {
		int crossings = 0;
		for (int i = 2; i + 1 < data.length; i += 2) {
			if ((SoundUtility.readPcmShort (data, i - 2) < 0) != (SoundUtility.readPcmShort (data, i) < 0)) {
				crossings++;
			}
		}
		// A sine crosses zero twice a cycle; for 800 samples at 8 kHz (0.1 s), 200 crossings give
		// 200 / 2 * 8000 / 800 = 1000 Hz.
		return crossings / 2.0 * rate / (data.length / 2);
	}

	/** The amplitude of a tone, from its RMS. */
	static double amplitude (byte[] data) {
		double sum = 0;
		for (int i = 0; i + 1 < data.length; i += 2) {
			sum += Math.pow (SoundUtility.readPcmShort (data, i), 2);
		}
		// A sine's RMS is its amplitude over √2, so doubling the mean square gives the amplitude
		// squared; 10000 has an RMS of about 7071.
		return Math.sqrt (2 * sum / (data.length / 2));
	}

	static double peak (byte[] data) {
		int peak = 0;
		for (int i = 0; i + 1 < data.length; i += 2) {
			peak = Math.max (peak, Math.abs (SoundUtility.readPcmShort (data, i)));
		}
		return peak;
	}

	@Test
	public void aCapturedToneComesOutOfEachCodecAtItsRate () throws Exception {
		AudioCodec[] codecs = { new PcmCodec (), new PcmuCodec (), new PcmaCodec () };
		String[] names = { "PCM", "PCMU", "PCMA" };
		for (int k = 0; k < codecs.length; k++) {
			AudioCodec codec = codecs[k];
			codec.initialize (CodecUsage.Encoder, null, null, names[k], null, null, 8000, 1);
			// 100 ms captured at 48 kHz stereo, given in 30 ms pieces: the codec makes 20 ms packets
			byte[] captured = tone (48000, 2, 4800, 1000, 10000);
			java.io.ByteArrayOutputStream decoded = new java.io.ByteArrayOutputStream ();
			// 5760 bytes is 1440 stereo frames of 2 bytes each, 30 ms at 48 kHz.
			for (int offset = 0; offset < captured.length; offset += 5760) {
				byte[][] frames = codec.encodeInternal (new AudioBuffer (captured, offset, Math.min (5760, captured.length - offset)));
				for (int f = 0; frames != null && f < frames.length; f++) {
					// 20 ms at 8 kHz is 160 samples: 2 bytes each for PCM, 1 for G.711.
					assertEquals (names[k], (k == 0) ? 320 : 160, frames[f].length);
					RTPPacket[] packets = codec.packetize (frames[f]);
					AudioBuffer buffer = codec.decodeInternal (codec.depacketize (RTPPacket.parseBytes (packets[0].getBytes ())));
					decoded.write (buffer.getData (), buffer.getIndex (), buffer.getLength ());
				}
			}
			byte[] audio = decoded.toByteArray ();
			// 100 ms at 8 kHz mono is 800 samples, 1600 bytes of PCM.
			assertEquals (names[k], 1600, audio.length);
			assertEquals (names[k], 1000, frequency (audio, 8000), 20);
			// 48 kHz to 8 kHz averages 6 samples, which takes 2.5% off a 1 kHz tone; G.711 errs by up to 3%
			assertEquals (names[k], 9750, amplitude (audio), 400);
		}
	}

	@Test
	public void g711KeepsEachSampleWithinItsStep () {
		AudioCodec[] codecs = { new PcmuCodec (), new PcmaCodec () };
		// Every 16-bit value once, from -32768 to 32767.
		byte[] pcm = new byte[2 * 65536];
		for (int s = 0; s < 65536; s++) {
			SoundUtility.writePcmShort ((short)(s - 32768), pcm, 2 * s);
		}
		for (AudioCodec codec : codecs) {
			byte[] encoded = codec.encode (new AudioBuffer (pcm));
			assertEquals (65536, encoded.length);
			AudioBuffer decoded = codec.decode (encoded);
			for (int s = 0; s < 65536; s++) {
				int original = SoundUtility.readPcmShort (pcm, 2 * s);
				int error = Math.abs (SoundUtility.readPcmShort (decoded.getData (), 2 * s) - original);
				// G.711 steps grow with magnitude, so the bound is a sixteenth of the sample and
				// at least 8; magnitudes above 32124 are not checked.
				assertTrue (codec.getClass ().getSimpleName () + " " + original + " off by " + error, error <= Math.max (Math.abs (original) / 16, 8) || Math.abs (original) > 32124);
			}
		}
	}
}
