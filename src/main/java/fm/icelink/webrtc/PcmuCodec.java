package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

/**
 * The G.711 µ-law audio codec (PCMU): each 16-bit sample is companded to one byte, 20 ms a packet.
 */
public class PcmuCodec extends AudioCodec {
	private BasicAudioPadep _padep = new BasicAudioPadep ();

	public PcmuCodec () {
		super (20);
	}

	public byte[] encode (AudioBuffer buffer) {
		byte[] data = buffer.getData ();
		// Two input bytes per sample and one output byte each; an odd trailing byte is dropped.
		byte[] encoded = new byte[buffer.getLength () / 2];
		for (int i = 0; i < encoded.length; i++) {
			encoded[i] = encodeSample (SoundUtility.readPcmShort (data, buffer.getIndex () + 2 * i));
		}
		return encoded;
	}

	public AudioBuffer decode (byte[] encoded) {
		byte[] data = new byte[encoded.length * 2];
		for (int i = 0; i < encoded.length; i++) {
			SoundUtility.writePcmShort (decodeSample (encoded[i]), data, 2 * i);
		}
		return new AudioBuffer (data);
	}

	/** Biases the magnitude by 132, then keeps the place of its top bit (the segment) and the four bits below it, all bits inverted. */
	static byte encodeSample (short sample) {
		int sign = (sample < 0) ? 0x80 : 0;
		// The magnitude is clamped to 32635 so that with the bias of 132 it tops out at 32767 and
		// stays within 15 bits. The int cast lets -32768 take its absolute value without overflow.
		int magnitude = Math.min (Math.abs ((int)sample), 32635) + 0x84;
		int segment = 7;
		// This finds the top set bit from bit 14 (segment 7) down to bit 7 (segment 0). The bias
		// always sets bit 7 or a higher bit.
		for (int mask = 0x4000; (magnitude & mask) == 0 && segment > 0; mask >>= 1) {
			segment--;
		}
		return (byte)~(sign | (segment << 4) | ((magnitude >> (segment + 3)) & 0x0F));
	}

	static short decodeSample (byte encoded) {
		int value = ~encoded & 0xFF;
		// This rebuilds the mid-point of the step and then removes the bias. For example, 0xFF
		// inverts to 0 and gives (0 + 132) << 0 - 132 = 0.
		int magnitude = ((((value & 0x0F) << 3) + 0x84) << ((value >> 4) & 0x07)) - 0x84;
		return (short)(((value & 0x80) != 0) ? -magnitude : magnitude);
	}

	public RTPPacket[] packetize (byte[] encoded) {
		return _padep.packetize (encoded, getClockRate (), getPacketTime ());
	}

	public byte[] depacketize (RTPPacket packet) {
		return _padep.depacketize (packet);
	}

	public void processRTCP (RTCPPacket[] packets) {
	}

	public void destroy () {
	}
}
