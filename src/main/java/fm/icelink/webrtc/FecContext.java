package fm.icelink.webrtc;

import fm.BitAssistant;

import java.util.ArrayList;

/**
 * The ULP forward error correction of RFC 5109, at level 0: an FEC payload is the XOR of a group
 * of RTP packets (after their 12-byte fixed header), with a header that names the group, and it
 * rebuilds any one packet of the group from the others. FecProducer and FecReceiver work through it.
 */
public class FecContext {
	/** The widest group, in sequence numbers, that one FEC packet can name: the 48 bits of the long mask. */
	static final int MAX_GROUP_SPAN = 48;

	/**
	 * Bytes after these 12, including any CSRC list or header extension, are protected as payload.
	 */
	private static final int RTP_HEADER_LENGTH = 12;
	/**
	 * Recovery bits and PT (bytes 0-1), SN base (2-3), timestamp recovery (4-7), length recovery
	 * (8-9).
	 */
	private static final int FEC_HEADER_LENGTH = 10;

	public FecContext () {
	}

	private static int sequenceNumber (byte[] packet) {
		return BitAssistant.toIntegerFromShortNetwork (packet, 2);
	}

	/** The length of the FEC header and level-0 header: 14 bytes with the 16-bit mask, 18 with the 48-bit one. */
	private static int headerLength (byte[] fec) {
		// 0x40 in byte 0 is the L flag; headers are 10 + 4 = 14 or 10 + 8 = 18 bytes.
		return FEC_HEADER_LENGTH + (((fec[0] & 0x40) != 0) ? 8 : 4);
	}

	/**
	 * Builds the FEC payload that protects a group of whole RTP packets, the first of which has the
	 * lowest sequence number. Returns null if the group spans more than 48 sequence numbers.
	 */
	byte[] protect (ArrayList<byte[]> packets) {
		int base = sequenceNumber (packets.get (0));
		int span = 0;
		int protectionLength = 0;
		for (byte[] packet : packets) {
			// Masked to 16 bits, so groups that cross the wrap still measure right: base 65534 and
			// a packet numbered 1 give (1 - 65534) & 0xFFFF = 3, so the span is 4.
			span = Math.max (span, ((sequenceNumber (packet) - base) & 0xFFFF) + 1);
			protectionLength = Math.max (protectionLength, packet.length - RTP_HEADER_LENGTH);
		}
		if (span > MAX_GROUP_SPAN) {
			return null;
		}
		// A span of 17 or more needs the 48-bit mask and so the 18-byte header.
		boolean longMask = span > 16;
		int headerLength = FEC_HEADER_LENGTH + (longMask ? 8 : 4);
		byte[] fec = new byte[headerLength + protectionLength];
		// The L flag is set before the XOR. Only the low six bits (P, X, CC) of each packet are
		// XORed in, so the flag stays intact.
		fec[0] = (byte)(longMask ? 0x40 : 0);
		int lengthRecovery = 0;
		for (byte[] packet : packets) {
			fec[0] ^= packet[0] & 0x3F;
			// Byte 1 holds marker and payload type, so both can be recovered.
			fec[1] ^= packet[1];
			// Bytes 4-7 are the RTP timestamp.
			for (int i = 4; i < 8; i++) {
				fec[i] ^= packet[i];
			}
			// Payload lengths are XORed too. Lengths 100 and 60 give 88, and 88 ^ 60 = 100 gives
			// back the lost one.
			lengthRecovery ^= packet.length - RTP_HEADER_LENGTH;
			for (int i = RTP_HEADER_LENGTH; i < packet.length; i++) {
				// Shorter packets act as zero-padded to protectionLength, since the new array
				// starts as zeros.
				fec[headerLength + i - RTP_HEADER_LENGTH] ^= packet[i];
			}
			int offset = (sequenceNumber (packet) - base) & 0xFFFF;
			// Mask bits start after the 2-byte protection length, most significant first: offset 9
			// sets 0x40 in byte 13.
			fec[FEC_HEADER_LENGTH + 2 + offset / 8] |= (byte)(0x80 >> (offset % 8));
		}
		// Written after the loop, which never touches bytes 2-3 or 8-11.
		BitAssistant.copy (BitAssistant.getShortBytesFromIntegerNetwork (base), 0, fec, 2, 2);
		BitAssistant.copy (BitAssistant.getShortBytesFromIntegerNetwork (lengthRecovery), 0, fec, 8, 2);
		BitAssistant.copy (BitAssistant.getShortBytesFromIntegerNetwork (protectionLength), 0, fec, FEC_HEADER_LENGTH, 2);
		return fec;
	}

	/** The sequence numbers of the packets that an FEC payload protects, or null if the payload is too short to be one. */
	int[] getProtectedSequenceNumbers (byte[] fec) {
		// At least 14 bytes are needed before reading the L flag and protection length; after
		// that, the whole header plus protected payload must fit. Payloads that pass this check
		// are the only ones FecReceiver keeps.
		if (fec.length < FEC_HEADER_LENGTH + 4 || fec.length < headerLength (fec) + BitAssistant.toIntegerFromShortNetwork (fec, FEC_HEADER_LENGTH)) {
			return null;
		}
		int base = BitAssistant.toIntegerFromShortNetwork (fec, 2);
		int bits = ((fec[0] & 0x40) != 0) ? 48 : 16;
		ArrayList<Integer> sequenceNumbers = new ArrayList<Integer> ();
		for (int offset = 0; offset < bits; offset++) {
			if ((fec[FEC_HEADER_LENGTH + 2 + offset / 8] & (0x80 >> (offset % 8))) != 0) {
				// Wraps the same way protect measured offsets.
				sequenceNumbers.add ((base + offset) & 0xFFFF);
			}
		}
		int[] result = new int[sequenceNumbers.size ()];
		for (int i = 0; i < result.length; i++) {
			result[i] = sequenceNumbers.get (i);
		}
		return result;
	}

	/**
	 * Rebuilds the packet with the given sequence number from an FEC payload and the other packets
	 * that it protects; the SSRC is the stream's. Returns null if the result is inconsistent.
	 */
	byte[] recover (byte[] fec, ArrayList<byte[]> others, int sequenceNumber, long ssrc) {
		int headerLength = headerLength (fec);
		int protectionLength = BitAssistant.toIntegerFromShortNetwork (fec, FEC_HEADER_LENGTH);
		// After the XOR below, bytes 2-3 are meaningless; they are overwritten with the given
		// sequence number.
		byte[] header = BitAssistant.subArray (fec, 0, 8);
		int length = BitAssistant.toIntegerFromShortNetwork (fec, 8);
		byte[] payload = BitAssistant.subArray (fec, headerLength, protectionLength);
		for (byte[] packet : others) {
			for (int i = 0; i < 8; i++) {
				header[i] ^= packet[i];
			}
			length ^= packet.length - RTP_HEADER_LENGTH;
			// Bytes of a packet beyond protectionLength are ignored. Shorter packets leave the
			// rest as it was, matching protect's zero padding.
			for (int i = RTP_HEADER_LENGTH; i < packet.length && i - RTP_HEADER_LENGTH < protectionLength; i++) {
				payload[i - RTP_HEADER_LENGTH] ^= packet[i];
			}
		}
		// A recovered length above the protection length means the FEC and the other packets don't
		// belong together. It is checked before allocating.
		if (length > protectionLength) {
			return null;
		}
		byte[] packet = new byte[RTP_HEADER_LENGTH + length];
		// Version 2 is set here, and the FEC's E and L bits are dropped.
		packet[0] = (byte)(0x80 | (header[0] & 0x3F));
		packet[1] = header[1];
		BitAssistant.copy (BitAssistant.getShortBytesFromIntegerNetwork (sequenceNumber), 0, packet, 2, 2);
		BitAssistant.copy (header, 4, packet, 4, 4);
		// The FEC payload carries no SSRC, so it comes from the caller.
		BitAssistant.copy (BitAssistant.getIntegerBytesFromLongNetwork (ssrc), 0, packet, 8, 4);
		BitAssistant.copy (payload, 0, packet, RTP_HEADER_LENGTH, length);
		return packet;
	}
}
