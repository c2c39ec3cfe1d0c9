package fm.icelink;

import java.util.ArrayList;

/**
 * One DTLS record as it stands in a datagram: the 13-byte header (content type, version, epoch,
 * sequence number, length) and its fragment.
 */
class DTLSMessage
{
	private int _contentType;
	private byte[] _raw;

	/**
	 * Gets the content type (see DTLSContentType).
	 */
	public int getContentType ()
	{
		return _contentType;
	}

	/**
	 * Gets the whole record, header included.
	 */
	public byte[] getRaw ()
	{
		return _raw;
	}

	/**
	 * Splits a datagram into its records; a truncated record at the end is left out.
	 */
	public static DTLSMessage[] parseMultiple (byte[] data)
	{
		ArrayList<DTLSMessage> messages = new ArrayList<DTLSMessage> ();
		int offset = 0;
		// The loop stops when fewer than 13 bytes remain, because a header no longer fits.
		while (data != null && offset + 13 <= data.length)
		{
			// The 16-bit length at bytes 11-12 plus the 13-byte header: 0x00 0x40 gives 13 + 64 =
			// 77.
			int length = 13 + (((data[offset + 11] & 0xFF) << 8) | (data[offset + 12] & 0xFF));
			// A truncated record ends the parse; nothing after it is returned.
			if (offset + length > data.length)
			{
				break;
			}
			DTLSMessage message = new DTLSMessage ();
			message._contentType = data[offset] & 0xFF;
			message._raw = new byte[length];
			System.arraycopy (data, offset, message._raw, 0, length);
			messages.add (message);
			offset += length;
		}
		return messages.toArray (new DTLSMessage[0]);
	}
}
