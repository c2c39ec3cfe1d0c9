package fm.icelink.webrtc;

import fm.BitAssistant;
import fm.icelink.RTPPacket;

import java.util.Map;
import java.util.TreeMap;

/**
 * The packetizer-depacketizer of JpegCodec. A JPEG frame travels whole, its headers included, in
 * payloads of up to 1200 bytes, each after a 4-byte header with its offset in the frame; the last
 * one has the marker bit. (RFC 2435 carries only the scan and rebuilds the headers; both ends here
 * are JpegCodec, which sends the frame as it is.)
 */
public class JpegPadep extends VideoPadep {
	private static final int MAX_FRAGMENT_LENGTH = 1200;
	private static final int HEADER_LENGTH = 4;

	private TreeMap<Integer, byte[]> _fragments = new TreeMap<Integer, byte[]> ();
	private long _timestamp = -1;
	private int _frameLength = -1;

	public JpegPadep () {
		super ();
	}

	public RTPPacket[] packetize (byte[] frame, int clockRate) {
		// Ceiling division: a 3000-byte frame gives 3 packets at offsets 0, 1200 and 2400, the
		// last with 600 bytes. An empty frame gives none.
		int count = (frame.length + MAX_FRAGMENT_LENGTH - 1) / MAX_FRAGMENT_LENGTH;
		RTPPacket[] packets = new RTPPacket[count];
		// All packets of a frame share one timestamp; depacketize groups fragments by it.
		long timestamp = getNextTimestamp (clockRate);
		for (int i = 0; i < count; i++) {
			int offset = i * MAX_FRAGMENT_LENGTH;
			int length = Math.min (MAX_FRAGMENT_LENGTH, frame.length - offset);
			byte[] payload = new byte[HEADER_LENGTH + length];
			BitAssistant.copy (BitAssistant.getIntegerBytesNetwork (offset), 0, payload, 0, HEADER_LENGTH);
			BitAssistant.copy (frame, offset, payload, HEADER_LENGTH, length);
			packets[i] = new RTPPacket (payload);
			packets[i].setTimestamp (timestamp);
			packets[i].setMarker (i == count - 1);
		}
		return packets;
	}

	/** Returns the frame once all its fragments are in, in any order; a packet of a new frame drops what is left of an unfinished one. */
	public byte[] depacketize (RTPPacket packet) {
		byte[] payload = packet.getPayload ();
		if (payload == null || payload.length < HEADER_LENGTH) {
			return null;
		}
		// _timestamp starts at -1, so the first packet always starts a frame.
		if (packet.getTimestamp () != _timestamp) {
			_fragments.clear ();
			_timestamp = packet.getTimestamp ();
			_frameLength = -1;
		}
		int offset = BitAssistant.toIntegerNetwork (payload, 0);
		// A repeated offset replaces the earlier copy.
		_fragments.put (offset, payload);
		if (packet.getMarker ()) {
			// Only the marker packet gives the frame length: its offset plus its data bytes.
			_frameLength = offset + payload.length - HEADER_LENGTH;
		}
		if (_frameLength < 0) {
			return null;
		}
		long received = 0;
		for (byte[] value : _fragments.values ()) {
			received += value.length - HEADER_LENGTH;
		}
		// The data bytes are summed first; the frame is assembled only when they match the
		// marker's length.
		if (received != _frameLength) {
			return null;
		}
		byte[] frame = new byte[_frameLength];
		int filled = 0;
		for (Map.Entry<Integer, byte[]> fragment : _fragments.entrySet ()) {
			int length = fragment.getValue ().length - HEADER_LENGTH;
			// Keys come in offset order, so each must equal the bytes filled so far. A gap or
			// overlap returns null and keeps the fragments.
			if (fragment.getKey () != filled || filled + length > _frameLength) {
				return null;
			}
			BitAssistant.copy (fragment.getValue (), HEADER_LENGTH, frame, filled, length);
			filled += length;
		}
		if (filled != _frameLength) {
			return null;
		}
		_fragments.clear ();
		_frameLength = -1;
		return frame;
	}
}
