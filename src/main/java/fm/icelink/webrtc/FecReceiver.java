package fm.icelink.webrtc;

import fm.BitAssistant;
import fm.SingleAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The receiver side of ULP forward error correction (RFC 5109) carried in RED (RFC 2198): unwraps
 * RED packets into their media packets, keeps the FEC packets, and rebuilds a lost media packet
 * once an FEC packet and all the other packets that it protects are in. Each media packet, received
 * or rebuilt, goes to the callback once.
 */
public class FecReceiver {
	/**
	 * Bounds memory; once the limit is passed, the oldest packet is dropped.
	 */
	private static final int MAX_MEDIA_PACKETS = 512;
	/**
	 * Past this, the oldest FEC payload is dropped, even if it could still rebuild something.
	 */
	private static final int MAX_FEC_PACKETS = 64;

	private SingleAction<FecRawPacket> _callback;
	private FecContext _context = new FecContext ();
	private LinkedHashMap<Integer, byte[]> _mediaPackets = new LinkedHashMap<Integer, byte[]> ();
	private ArrayList<byte[]> _fecPayloads = new ArrayList<byte[]> ();
	private ArrayList<byte[]> _toDeliver = new ArrayList<byte[]> ();
	private long _ssrc;

	public FecReceiver (SingleAction<FecRawPacket> callback) {
		_callback = callback;
	}

	/**
	 * Adds a received RED packet: its media packet is kept and queued for the callback, its FEC
	 * payload is kept for recovery. Redundant RED blocks are skipped; only the primary block is read.
	 * Returns false if the packet is malformed.
	 */
	public synchronized boolean addReceivedRedPacket (int rtpHeaderLength, int sequenceNumber, byte[] packet, int length, int fecPayloadType) {
		// The length must exceed the header so at least one RED block header byte exists.
		if (packet == null || rtpHeaderLength < 12 || length <= rtpHeaderLength || length > packet.length) {
			return false;
		}
		int offset = rtpHeaderLength;
		int redundantLength = 0;
		// A redundant block header is 4 bytes, with a 10-bit block length in the last two. Bytes
		// 0x01 0x2C give 256 + 44 = 300.
		while ((packet[offset] & 0x80) != 0) {
			// Makes sure the byte after this 4-byte header is inside the packet before it is read.
			if (offset + 4 >= length) {
				return false;
			}
			redundantLength += ((packet[offset + 2] & 0x03) << 8) | (packet[offset + 3] & 0xFF);
			offset += 4;
		}
		int payloadType = packet[offset] & 0x7F;
		// Primary data follows its 1-byte header and all the redundant blocks' data.
		int start = offset + 1 + redundantLength;
		if (start > length) {
			return false;
		}
		// Taken from the latest packet, FEC or media, and used for every rebuilt packet.
		_ssrc = BitAssistant.toLongFromIntegerNetwork (packet, 8);
		if (payloadType == (fecPayloadType & 0x7F)) {
			byte[] fec = BitAssistant.subArray (packet, start, length - start);
			// Validated here, so processReceivedFec can use the sequence numbers without a null
			// check.
			if (_context.getProtectedSequenceNumbers (fec) == null) {
				return false;
			}
			_fecPayloads.add (fec);
			if (_fecPayloads.size () > MAX_FEC_PACKETS) {
				_fecPayloads.remove (0);
			}
		} else if (!_mediaPackets.containsKey (sequenceNumber)) {
			byte[] media = new byte[rtpHeaderLength + length - start];
			BitAssistant.copy (packet, 0, media, 0, rtpHeaderLength);
			// Restores the media payload type from the block header and keeps the marker bit.
			media[1] = (byte)((packet[1] & 0x80) | payloadType);
			BitAssistant.copy (packet, start, media, rtpHeaderLength, length - start);
			keep (sequenceNumber, media);
			_toDeliver.add (media);
		}
		return true;
	}

	private void keep (int sequenceNumber, byte[] media) {
		_mediaPackets.put (sequenceNumber, media);
		if (_mediaPackets.size () > MAX_MEDIA_PACKETS) {
			// LinkedHashMap keeps insertion order, so the first key is the oldest kept.
			Iterator<Integer> oldest = _mediaPackets.keySet ().iterator ();
			oldest.next ();
			oldest.remove ();
		}
	}

	/**
	 * Hands the media packets added since the last call to the callback, then rebuilds every lost
	 * packet that an FEC packet can give (one whose other protected packets are all in) and hands
	 * it on too. An FEC packet is dropped once it has nothing left to rebuild.
	 */
	public synchronized boolean processReceivedFec () {
		for (byte[] media : _toDeliver) {
			// Received packets go out before recovery runs, so a rebuilt packet can reach the
			// callback after later ones.
			_callback.invoke (new FecRawPacket (media, media.length));
		}
		_toDeliver.clear ();
		boolean recovered = true;
		// Repeats because a rebuilt packet can leave another FEC packet with only one missing.
		while (recovered) {
			recovered = false;
			for (int f = 0; f < _fecPayloads.size (); f++) {
				byte[] fec = _fecPayloads.get (f);
				ArrayList<byte[]> others = new ArrayList<byte[]> ();
				int missing = -1;
				int missingCount = 0;
				for (int sequenceNumber : _context.getProtectedSequenceNumbers (fec)) {
					byte[] media = _mediaPackets.get (sequenceNumber);
					if (media == null) {
						missing = sequenceNumber;
						missingCount++;
					} else {
						others.add (media);
					}
				}
				// Two or more missing: nothing can be rebuilt yet, so the FEC is kept for later
				// arrivals.
				if (missingCount > 1) {
					continue;
				}
				// With none or one missing, this FEC is used up either way. f-- keeps the index on
				// the next entry.
				_fecPayloads.remove (f--);
				// If recover finds the data inconsistent, the FEC is still dropped.
				byte[] media = (missingCount == 1) ? _context.recover (fec, others, missing, _ssrc) : null;
				if (media != null) {
					keep (missing, media);
					_callback.invoke (new FecRawPacket (media, media.length));
					recovered = true;
				}
			}
		}
		return true;
	}
}
