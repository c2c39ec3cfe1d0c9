/*
 * Passes audio through Resampler.resampleAndConvert piece by piece, reusing one resampler per
 * direction so its state carries across pieces. The output length, tone frequency and peak are
 * checked with AudioCodecTest's helpers. Buffers that cannot be converted must be refused.
 */
package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Resampler: a tone's frequency survives 8 kHz to 48 kHz and back, buffer after buffer. */
public class ResamplerTest {
	static byte[] run (Resampler resampler, byte[] input, int piece, int inputChannels, int outputChannels) {
		ByteArrayOutputStream output = new ByteArrayOutputStream ();
		for (int offset = 0; offset < input.length; offset += piece) {
			// Each piece is a window on the input at offset, and the last one is cut short by
			// Math.min.
			AudioBuffer buffer = new AudioBuffer (input, offset, Math.min (piece, input.length - offset));
			assertEquals (true, Resampler.resampleAndConvert (buffer, resampler, inputChannels, outputChannels));
			// Copies out the buffer's window, which the conversion has replaced in place.
			output.write (buffer.getData (), buffer.getIndex (), buffer.getLength ());
		}
		return output.toByteArray ();
	}

	@Test
	public void eightKilohertzToFortyEightAndBackKeepsTheTone () throws Exception {
		byte[] tone = AudioCodecTest.tone (8000, 1, 1600, 440, 12000);
		// 320 bytes are 160 mono samples, 20 ms at 8 kHz.
		byte[] up = run (new Resampler (8000, 48000), tone, 320, 1, 1);
		// 1600 samples at six times the rate give about 9600.
		assertEquals (9600, up.length / 2, 6);
		assertEquals (440, AudioCodecTest.frequency (up, 48000), 5);
		assertEquals (12000, AudioCodecTest.peak (up), 300);
		// 1920 bytes are 20 ms of mono at 48 kHz.
		byte[] down = run (new Resampler (48000, 8000), up, 1920, 1, 1);
		assertEquals (1600, down.length / 2, 2);
		assertEquals (440, AudioCodecTest.frequency (down, 8000), 5);
		assertEquals (12000, AudioCodecTest.peak (down), 600);
	}

	@Test
	public void channelsChangeWithTheRateAndOddBuffersAreRefused () throws Exception {
		byte[] stereo = AudioCodecTest.tone (16000, 2, 320, 500, 8000);
		// 1280 stereo bytes are 320 frames, which halve to 160 mono samples at 8 kHz.
		byte[] mono = run (new Resampler (16000, 8000), stereo, 1280, 2, 1);
		assertEquals (160, mono.length / 2, 1);
		byte[] back = run (new Resampler (8000, 16000), mono, 320, 1, 2);
		assertEquals (640, back.length / 2, 4);
		// Byte 400 starts a whole four-byte frame, so bytes 400 and 402 hold its left and right
		// samples, which are copies of the same mono sample.
		assertEquals (SoundUtility.readPcmShort (back, 400), SoundUtility.readPcmShort (back, 402));
		// Six bytes cannot split into stereo pairs, and three output channels are refused as well.
		assertFalse (Resampler.resampleAndConvert (new AudioBuffer (new byte[6]), null, 2, 1));
		assertFalse (Resampler.resampleAndConvert (new AudioBuffer (new byte[8]), null, 2, 3));
	}
}
