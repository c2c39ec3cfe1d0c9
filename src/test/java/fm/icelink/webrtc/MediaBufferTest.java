/*
 * Covers the conversions the media buffers rely on: 16-bit PCM bytes, shorts and floats,
 * mono/stereo changes inside an AudioBuffer's index and length window, BGR and RGB frames to and
 * from BufferedImage, and the order in which the jitter buffer releases RTP packets when their
 * 32-bit timestamp wraps.
 */
package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import fm.icelink.RTPPacket;

public class MediaBufferTest {
	@Test
	public void audioSampleFormatsRoundTrip () {
		short[] samples = { 0, 1, -1, 12345, -32768, 32767 };
		byte[] pcm = AudioBuffer.binaryFromShorts (samples);
		// Six samples at two bytes each give 12 bytes.
		assertEquals (12, pcm.length);
		// 12345 is 0x3039 and is sample 3, so it sits at bytes 6 and 7 with the low byte first.
		assertEquals ((byte) 0x39, pcm[6]);
		assertEquals ((byte) 0x30, pcm[7]);
		assertArrayEquals (samples, AudioBuffer.shortsFromBinary (pcm));
		float[] floats = AudioBuffer.floatsFromShorts (samples);
		// -32768 maps to exactly -1.0, and the next line checks that 32767 also survives the round
		// trip.
		assertEquals (-1.0f, floats[4], 0f);
		assertArrayEquals (samples, AudioBuffer.shortsFromFloats (floats));
		assertArrayEquals (floats, AudioBuffer.floatsFromBinary (AudioBuffer.binaryFromFloats (floats)), 0f);
	}

	@Test
	public void monoStereoConversions () {
		// Index 2 and length 4 cover only the samples 100 and -7, so the leading 9 is left out of
		// the conversion.
		AudioBuffer buffer = new AudioBuffer (AudioBuffer.binaryFromShorts (new short[] { 9, 100, -7 }), 2, 4);
		// Each mono sample is doubled into a left and right pair, which grows the window from 4 to
		// 8 bytes.
		assertTrue (buffer.convertMonoToStereo ());
		assertArrayEquals (new short[] { 100, 100, -7, -7 }, AudioBuffer.shortsFromBinary (buffer.getData (), buffer.getIndex (), buffer.getLength ()));
		assertTrue (buffer.convertStereoToMono ());
		assertArrayEquals (new short[] { 100, -7 }, AudioBuffer.shortsFromBinary (buffer.getData (), buffer.getIndex (), buffer.getLength ()));

		AudioBuffer stereo = new AudioBuffer (AudioBuffer.binaryFromShorts (new short[] { 32767, 32767, -3, 0 }));
		assertTrue (stereo.convertStereoToMono ());
		// The expected values match each pair averaged in int and truncated: (-3 + 0) / 2 gives
		// -1, and 32767 + 32767 does not wrap.
		assertArrayEquals (new short[] { 32767, -1 }, AudioBuffer.shortsFromBinary (stereo.getData (), 0, stereo.getLength ()));
		// Six bytes hold three samples, which cannot form whole stereo pairs, so the conversion is
		// refused.
		assertFalse (new AudioBuffer (new byte[6]).convertStereoToMono ());
	}

	@Test
	public void videoFrameThroughBufferedImageKeepsPixels () throws Exception {
		VideoBuffer frame = VideoBuffer.createCustom (4, 2, 200, 100, 50);
		assertEquals (VideoFormat.BGR, frame.getFormat ());
		BufferedImage image = ImageUtility.bufferToBufferedImage (frame);
		// 0xC86432 is red 200, green 100 and blue 50, so the createCustom values are taken in red,
		// green, blue order even though the bytes are stored as BGR.
		assertEquals (0xC86432, image.getRGB (3, 1) & 0xFFFFFF);

		VideoBuffer back = ImageUtility.bufferedImageToBuffer (image);
		assertEquals (VideoFormat.BGR, back.getFormat ());
		assertEquals (4, back.getWidth ());
		assertArrayEquals (frame.getPlane ().getData (), back.getPlane ().getData ());

		// An RGB frame is read with its channels the other way round.
		VideoBuffer rgb = new VideoBuffer (2, 2, new VideoPlane (new byte[] { 10, 20, 30, 10, 20, 30, 10, 20, 30, 10, 20, 30 }), VideoFormat.RGB);
		// RGB bytes 10, 20, 30 give red 0x0A, green 0x14 and blue 0x1E.
		assertEquals (0x0A141E, ImageUtility.bufferToBufferedImage (rgb).getRGB (0, 0) & 0xFFFFFF);
	}

	@Test
	public void jitterBufferReleasesPacketsAcrossTheTimestampWrap () {
		// The clock rate is 8000 and the hold is 40 ms, as the comment below says.
		RemoteCaptureJitterBuffer buffer = new RemoteCaptureJitterBuffer ("audio", 8000, 40, 200);
		ArrayList<RTPPacket> released = new ArrayList<RTPPacket> ();
		// 20 ms packets at 8 kHz whose 32-bit timestamp wraps after the fourth
		long start = 0x100000000L - 4 * 160;
		for (int i = 0; i < 20; i++) {
			RTPPacket packet = new RTPPacket (new byte[160]);
			packet.setSequenceNumber (i);
			packet.setTimestamp ((start + 160L * i) & 0xFFFFFFFFL);
			assertTrue (buffer.push (packet));
			// Pulls after each push and keeps whatever the buffer releases at that moment.
			released.addAll (Arrays.asList (buffer.pull ()));
		}
		// the buffer holds back 40 ms (three packets) and lets the rest through, in order
		assertEquals (17, released.size ());
		assertEquals (16, released.get (16).getSequenceNumber ());
	}
}
