package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.IntegerExtensions;
import fm.Log;
import fm.StringExtensions;
import fm.icelink.RTPPacket;

/**
 * H264 packetizer/depacketizer.
 */
public class H264Padep extends VideoPadep
{
	private int _packetizationMode;
		
	/**
	 * Gets the packetization mode. Default is 1.
	 */
	public int getPacketizationMode() { return _packetizationMode; }
	
	private boolean _sequenceNumberingViolated;

	/**
	 * Gets a value indicating whether the sequence 
	 * numbering has been violated.
	 */
	public boolean getSequenceNumberingViolated() { return _sequenceNumberingViolated; }

	private H264Accumulator _packetAccumulator = new H264Accumulator();

	/**
	 * Creates a new H264 padep.
	 */
	public H264Padep()
	{
		super();
		setPacketizationMode(1);
	}
	
	/**
	 * Checks to see if the given frame is a key frame. To be used on 
	 * the depacketized frame.
	 */
	public static boolean isKeyFrame(byte[] frame)
	{
		// the NAL unit header follows the 4-byte start code
		return frame != null && ArrayExtensions.getLength(frame) > 5 && ((frame[4] & H264Nalu.getTypeMask()) == 8 || (frame[4] & H264Nalu.getTypeMask()) == 7 || (frame[4] & H264Nalu.getTypeMask()) == 5);
	}

	@Override
	public byte[] depacketize(RTPPacket packet)
	{
		// Returns null until the accumulator has a complete frame; only then is key-frame and
		// discard handling done.
		byte[] frame = _packetAccumulator.add(packet);
		
		if (frame != null)
		{
			// A key frame restarts decoding, so any earlier sequence gap no longer matters and the
			// flag is cleared.
			if (H264Padep.isKeyFrame(frame))
			{
				setSequenceNumberingViolated(false);
			}
			else
			{
				// Only on non-key frames are stale partial units purged; a positive count means
				// data was lost and the decoder may need a key frame.
				int rejectedNaluCount = _packetAccumulator.clearAged();
				if (rejectedNaluCount > 0)
				{
					Log.errorFormat("{0} H264 packet(s) could not be reassembled and were discarded.", new String[] { IntegerExtensions.toString(Integer.valueOf(rejectedNaluCount)) });
					setSequenceNumberingViolated(true);
				}
			}
		}

		return frame;
	}


	@Override
	public RTPPacket[] packetize(byte[] frame, int pts)
	{
		RTPPacket[] packets = null;

		try
		{
			H264Packet[] h264Packets = H264Packet.packetize(frame, getPacketizationMode());

			packets = new RTPPacket[ArrayExtensions.getLength(h264Packets)];
			// Every packet of one frame shares a single timestamp taken once from the pts.
			long timestamp = super.getNextTimestamp(pts);

			for (int p = 0; p < ArrayExtensions.getLength(h264Packets); p++)
			{
				H264Packet h264Packet = h264Packets[p];

				RTPPacket packet = new RTPPacket(h264Packet.getBytes());
				// The marker bit is set only on the last packet, so the receiver knows where the
				// frame ends.
				packet.setMarker(p == ArrayExtensions.getLength(packets) - 1);
				packet.setTimestamp(timestamp);

				packets[p] = packet;
			}

		}
		catch (Exception ex)
		{
			// On any failure the whole frame is dropped and null is returned, never a partial
			// packet array.
			Log.error(StringExtensions.concat("Could not packetize H264 frame. First four bytes: ", BitAssistant.getHexString(frame, 0, 8)), ex);
			packets = null;
		}

		return packets;
	}

	/**
	 * Sets the packetization mode. Default is 1.
	 */
	public void setPacketizationMode(int packetizationMode)
	{
		this._packetizationMode = packetizationMode;
	}

	private void setSequenceNumberingViolated(boolean sequenceNumberingViolated)
	{
		this._sequenceNumberingViolated = sequenceNumberingViolated;
	}

}
