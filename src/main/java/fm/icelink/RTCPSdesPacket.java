/*
 * Converts a Source Description packet between its chunk array and its raw payload. deserialize
 * reads the chunk count from the header's first byte and walks the payload. Each
 * RTCPSourceDescriptionChunk.parseBytes call hands back the offset where the next chunk starts.
 * serialize writes the count back into the first byte and joins the padded bytes of each chunk.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.ArrayList;

/*
      0                   1                   2                   3
      0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |V=2|P|    RC   |   PT=SDES=202 |             length            |
     +=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+
     |                          SSRC/CSRC_1                          |
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                           SDES items                          |
     |                              ...                              |
     +=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+
     |                          SSRC/CSRC_2                          |
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                           SDES items                          |
     |                              ...                              |
     +=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+
*/

/**
 * An RTCP packet of type Source Description (SDES).
 */
public class RTCPSdesPacket extends RTCPPacket
{

	@Override
	protected void deserialize()
	{
		// read number of chunks (RC)
		byte numberOfChunks = super.getFirstByte();

		// An empty payload skips the setter, so whatever chunk array was set before, or null,
		// stays in place.
		if (0 < ArrayExtensions.getLength(super.getPayload()))
		{
			ArrayList<RTCPSourceDescriptionChunk> chunksList = new ArrayList<RTCPSourceDescriptionChunk>();

			int startOffset = 0;
			// The loop can end before the stated count. For example, a chunk with fewer than 4
			// bytes left for its SSRC parses to null, so the array can hold fewer chunks than the
			// header claims.
			for (int i = 0; i < numberOfChunks; i++)
			{
				// The holder starts at the current offset, so a failed parse reports the same
				// offset back.
				IntegerHolder newOffsetHolder = new IntegerHolder(startOffset);
				RTCPSourceDescriptionChunk chunk = RTCPSourceDescriptionChunk.parseBytes(super.getPayload(), startOffset, newOffsetHolder);
				startOffset = newOffsetHolder.getValue();

				// no further chunks
				if (chunk == null)
				{
					break;
				}

				chunksList.add(chunk);
			}
			RTCPSourceDescriptionChunk[] chunks = new RTCPSourceDescriptionChunk[chunksList.size()];
			chunksList.toArray(chunks);
			setSourceDescriptionChunks(chunks);
		}
	}

	private RTCPSourceDescriptionChunk[] _sourceDescriptionChunks;
	public RTCPSourceDescriptionChunk[] getSourceDescriptionChunks()
	{
		return _sourceDescriptionChunks;
	}

	@Override
	protected void serialize() throws Exception
	{
		if (getSourceDescriptionChunks() != null)
		{
			// The count is written only when chunks are set; with null chunks the first byte keeps
			// its previous value.
			super.setFirstByte((byte)ArrayExtensions.getLength(getSourceDescriptionChunks()));
		}

		ByteCollection payload = new ByteCollection();
		if (getSourceDescriptionChunks() != null)
		{
			for (RTCPSourceDescriptionChunk chunk : getSourceDescriptionChunks())
			{
				payload.addRange(chunk.getBytes());
			}
		}

		// With null or no chunks the payload is an empty array.
		super.setPayload(payload.toArray());
	}

	public void setSourceDescriptionChunks(RTCPSourceDescriptionChunk[] value)
	{
		_sourceDescriptionChunks = value;
	}

}
