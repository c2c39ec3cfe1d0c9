/*
 * Encodes synthetic 160×120 images to JPEG with ImageIO and sends them through JpegPadep's
 * packetize and depacketize. A frame whose packets arrive out of order, marker first, must come
 * back byte for byte and decode to the same pixels. A frame missing its first packet must yield
 * nothing, and the next frame, stamped with a later timestamp, must still be reassembled whole.
 */
package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import fm.icelink.RTPPacket;

/** JPEG frames through JpegPadep, as JpegCodec packetizes and depacketizes them. */
public class JpegPadepTest {
	static byte[] jpeg (int seed) throws Exception {
		BufferedImage image = new BufferedImage (160, 120, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 160; x++) {
				// The seed changes the red and blue patterns, so frames with different seeds
				// encode to different bytes.
				image.setRGB (x, y, (x * seed) << 16 | (y * 2) << 8 | ((x ^ y) * seed & 0xFF));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		ImageIO.write (image, "jpg", out);
		return out.toByteArray ();
	}

	static int[] pixels (byte[] jpeg) throws Exception {
		BufferedImage image = ImageIO.read (new ByteArrayInputStream (jpeg));
		return image.getRGB (0, 0, image.getWidth (), image.getHeight (), null, 0, image.getWidth ());
	}

	@Test
	public void aFramePacketizedAndReassembledGivesTheSameImage () throws Exception {
		byte[] frame = jpeg (3);
		RTPPacket[] packets = new JpegPadep ().packetize (frame, 90000);
		assertTrue (packets.length > 2);
		JpegPadep receiver = new JpegPadep ();
		// out of order: the marker packet first
		assertNull (receiver.depacketize (packets[packets.length - 1]));
		for (int i = 0; i < packets.length - 2; i++) {
			assertNull (receiver.depacketize (packets[i]));
		}
		byte[] result = receiver.depacketize (packets[packets.length - 2]);
		assertArrayEquals (frame, result);
		assertArrayEquals (pixels (frame), pixels (result));
	}

	@Test
	public void aFrameWithALostPacketIsDroppedAndTheNextOneStillArrives () throws Exception {
		JpegPadep sender = new JpegPadep ();
		JpegPadep receiver = new JpegPadep ();
		RTPPacket[] first = sender.packetize (jpeg (3), 90000);
		// Starting at 1 leaves out the first packet, so this frame never completes and every call
		// returns null.
		for (int i = 1; i < first.length; i++) {
			assertNull (receiver.depacketize (first[i]));
		}
		byte[] next = jpeg (5);
		RTPPacket[] second = sender.packetize (next, 90000);
		byte[] result = null;
		for (RTPPacket packet : second) {
			// The later timestamp marks a new frame, so the receiver drops the incomplete one and
			// reassembles this one from its own packets.
			packet.setTimestamp (first[0].getTimestamp () + 3000);
			result = receiver.depacketize (packet);
		}
		assertArrayEquals (next, result);
	}
}
