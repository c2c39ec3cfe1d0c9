package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

/**
 * The G.711 A-law audio codec (PCMA): each 16-bit sample is companded to one byte, 20 ms a packet.
 */
public class PcmaCodec extends AudioCodec {
	private BasicAudioPadep _padep = new BasicAudioPadep ();

	public PcmaCodec () {
		super (20);
	}

	public byte[] encode (AudioBuffer buffer) {
		byte[] data = buffer.getData ();
		// Each two input bytes make one output byte, so an odd trailing byte is dropped.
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

	/** Takes the top 13 bits; the two lowest segments are linear, the others keep the place of the top bit and the four bits below it; even bits inverted. */
	static byte encodeSample (short sample) {
		// The shift keeps 13 bits, from -4096 to 4095.
		int value = sample >> 3;
		int sign = 0x80;
		if (value < 0) {
			sign = 0;
			// Negative values take the ones' complement, so -1 codes as 0 and -4096 as 4095.
			value = -value - 1;
		}
		int segment = 0;
		// The segment is the smallest one where value is at most (32 << segment) - 1.
		while (segment < 8 && value > (0x20 << segment) - 1) {
			segment++;
		}
		int code = (segment == 8) ? 0x7F : (segment << 4) | ((value >> Math.max (segment, 1)) & 0x0F);
		// For example, 1000 becomes 125, segment 2, mantissa 15 and code 0x2F. With sign 0x80 that
		// is 0xAF, and 0xAF ^ 0x55 = 0xFA.
		return (byte)((sign | code) ^ 0x55);
	}

	static short decodeSample (byte encoded) {
		int value = (encoded ^ 0x55) & 0xFF;
		int segment = (value >> 4) & 0x07;
		int magnitude = (value & 0x0F) << 4;
		// 0x100 restores the dropped top bit and 8 adds half a step, so 0xFA decodes to 1008.
		magnitude = (segment == 0) ? magnitude + 8 : (magnitude + 0x108) << (segment - 1);
		// A set top bit means positive, as in encodeSample.
		return (short)(((value & 0x80) != 0) ? magnitude : -magnitude);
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
