package fm.icelink.webrtc;

import fm.BitAssistant;
import fm.icelink.RTPPacket;

import java.util.ArrayList;

/**
 * The sender side of ULP forward error correction (RFC 5109) carried in RED (RFC 2198): wraps each
 * media packet in RED, and when a batch of frames is complete (the marker bit of its last frame),
 * builds one FEC packet for every four media packets of the batch, spread over them as the mask
 * type says.
 */
public class FecProducer {
	/**
	 * For example, 10 media packets get (10 + 3) / 4 = 3 FEC packets.
	 */
	private static final int MEDIA_PACKETS_PER_FEC_PACKET = 4;

	private FecContext _context;
	private FecProtectionParameters _parameters = new FecProtectionParameters ();
	private ArrayList<byte[]> _mediaPackets = new ArrayList<byte[]> ();
	private ArrayList<byte[]> _fecPayloads = new ArrayList<byte[]> ();
	private int _frames;
	private byte[] _lastMediaPacket;

	public FecProducer (FecContext context) {
		_context = context;
	}

	/**
	 * Sets the parameters for the frames that follow. The count of first-partition packets serves
	 * unequal protection, which this producer doesn't do: all packets are protected alike.
	 */
	public void setFecParameters (FecProtectionParameters parameters, int numFirstPartition) {
		// The object is kept by reference, so later changes to it affect the next batches.
		_parameters = parameters;
	}

	/** Wraps a media packet in RED: its header with the RED payload type, a one-byte block header with its own payload type, then its payload. */
	public FecRedPacket buildRedPacket (byte[] rtpPacket, int payloadLength, int rtpHeaderLength, int redPayloadType) {
		// A single primary block needs only the 1-byte block header.
		byte[] red = new byte[rtpHeaderLength + 1 + payloadLength];
		BitAssistant.copy (rtpPacket, 0, red, 0, rtpHeaderLength);
		// Keeps the marker bit and puts the RED payload type in place of the media one.
		red[1] = (byte)((rtpPacket[1] & 0x80) | (redPayloadType & 0x7F));
		// F bit 0 marks the last (here only) block; the low seven bits are the media payload type.
		red[rtpHeaderLength] = (byte)(rtpPacket[1] & 0x7F);
		BitAssistant.copy (rtpPacket, rtpHeaderLength, red, rtpHeaderLength + 1, payloadLength);
		return new FecRedPacket (red, red.length);
	}

	/**
	 * Adds a media packet to the batch; once it ends the batch's last frame, or the batch is as
	 * large as one FEC packet can cover, builds the FEC packets. Returns false for a packet too
	 * short to be RTP.
	 */
	public boolean addRtpPacketAndGenerateFec (byte[] rtpPacket, int payloadLength, int rtpHeaderLength) {
		if (rtpHeaderLength < RTPPacket.getHeaderLength () || payloadLength < 0 || rtpPacket.length < rtpHeaderLength + payloadLength) {
			return false;
		}
		// Only header and payload are kept; any bytes after payloadLength are neither protected
		// nor sent in FEC.
		byte[] packet = BitAssistant.subArray (rtpPacket, 0, rtpHeaderLength + payloadLength);
		_mediaPackets.add (packet);
		// A set marker bit ends a frame.
		if ((packet[1] & 0x80) != 0) {
			_frames++;
		}
		// Values below 1 still mean one frame per batch. The 48-packet cap keeps a batch of
		// consecutive sequence numbers within what FecContext.protect accepts.
		if (_frames >= Math.max (1, _parameters.getMaxFecFrames ()) || _mediaPackets.size () == FecContext.MAX_GROUP_SPAN) {
			generateFec ();
		}
		return true;
	}

	private void generateFec () {
		int count = _mediaPackets.size ();
		int fecCount = (count + MEDIA_PACKETS_PER_FEC_PACKET - 1) / MEDIA_PACKETS_PER_FEC_PACKET;
		boolean bursty = _parameters.getFecMaskType () == FecMaskType.Bursty;
		for (int f = 0; f < fecCount; f++) {
			ArrayList<byte[]> group = new ArrayList<byte[]> ();
			for (int i = 0; i < count; i++) {
				// With 10 packets and 3 FEC packets, Random gives groups {0-3}, {4-6}, {7-9}, and
				// Bursty gives {0,3,6,9}, {1,4,7}, {2,5,8}.
				if ((bursty ? i % fecCount : i * fecCount / count) == f) {
					group.add (_mediaPackets.get (i));
				}
			}
			// A group whose sequence numbers spread over more than 48 gets no FEC packet.
			byte[] fec = _context.protect (group);
			if (fec != null) {
				_fecPayloads.add (fec);
			}
		}
		// Kept for the timestamp and SSRC of the FEC packets this batch produced.
		_lastMediaPacket = _mediaPackets.get (count - 1);
		_mediaPackets.clear ();
		_frames = 0;
	}

	/** Whether FEC packets are waiting to be taken with getFecPacket. */
	public boolean getFecAvailable () {
		return _fecPayloads.size () > 0;
	}

	/**
	 * Takes the next FEC packet, wrapped in RED: the last media packet's timestamp and SSRC, the
	 * given sequence number, the RED payload type and a block header with the FEC payload type.
	 * Returns null when none is waiting.
	 */
	public FecRedPacket getFecPacket (int redPayloadType, int fecPayloadType, int sequenceNumber, int rtpHeaderLength) {
		if (_fecPayloads.size () == 0) {
			return null;
		}
		// Taken in the order they were built.
		byte[] fec = _fecPayloads.remove (0);
		byte[] packet = new byte[rtpHeaderLength + 1 + fec.length];
		// Only generateFec fills _fecPayloads, and it also sets _lastMediaPacket, so this is never
		// null here.
		BitAssistant.copy (_lastMediaPacket, 0, packet, 0, rtpHeaderLength);
		// Version 2, with P, X and CC cleared.
		packet[0] = (byte)0x80;
		// The marker bit is cleared.
		packet[1] = (byte)(redPayloadType & 0x7F);
		BitAssistant.copy (BitAssistant.getShortBytesFromIntegerNetwork (sequenceNumber), 0, packet, 2, 2);
		packet[rtpHeaderLength] = (byte)(fecPayloadType & 0x7F);
		BitAssistant.copy (fec, 0, packet, rtpHeaderLength + 1, fec.length);
		return new FecRedPacket (packet, packet.length);
	}
}
