/*
 * Encodes one SDES item as a type byte, a one-byte length and UTF-8 text, and decodes it back. The
 * length counts bytes, not characters, so the text is limited to 255 bytes.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.ByteCollection;
import fm.Encoding;
import fm.IntegerHolder;

/*
     0                   1                   2                   3
     0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
    +-+-+-+-+-+-+-+-+
    |   type=N      |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |     length    |                 text                          ...
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
*/

public class RTCPSourceDescriptionItem
{

	public static byte[] getBytes(RTCPSourceDescriptionItem value) throws Exception
	{
		byte[] retVal = new byte[0];
		if (value != null)
		{
			ByteCollection chunkBytes = new ByteCollection();

			chunkBytes.add(value.getType());

			// Null and empty text both encode as a zero length with no text bytes following.
			if (fm.StringExtensions.isNullOrEmpty(value.getText()))
			{
				chunkBytes.add((byte)0);
			}
			else
			{
				byte[] textBytes = Encoding.getUTF8().getBytes(value.getText());
				// The limit applies to the UTF-8 byte count. For example, 100 characters of 3
				// bytes each make 300 bytes and throw.
				if (ArrayExtensions.getLength(textBytes) > 255)
				{
					throw new Exception("Cannot serialize an RTCP SDES chunk item with more than 255 bytes of text.");
				}
				chunkBytes.add((byte)ArrayExtensions.getLength(textBytes));
				chunkBytes.addRange(textBytes);
			}

			retVal = chunkBytes.toArray();
		}
		return retVal;
	}

	public byte[] getBytes() throws Exception
	{
		return getBytes(this);
	}

	private String _text;
	public String getText()
	{
		return _text;
	}

	private byte _type;
	public byte getType()
	{
		return _type;
	}

	public static RTCPSourceDescriptionItem parseBytes(byte[] data, int offset, IntegerHolder newOffset)
	{
		RTCPSourceDescriptionItem retVal = null;

		// At least the type and length bytes must fit after offset.
		if (data != null && offset >= 0 && offset + 2 <= ArrayExtensions.getLength(data))
		{
			RTCPSourceDescriptionItem item = new RTCPSourceDescriptionItem();

			int fieldStartLocation = offset;
			// A zero type byte never reaches here from the chunk parser, which treats zero as its
			// end marker.
			byte type = data[fieldStartLocation++];
			item.setType(type);

			// the length octet is unsigned (0-255)
			int length = data[fieldStartLocation++] & 0xFF;

			// valid entry
			if (fieldStartLocation + length <= ArrayExtensions.getLength(data))
			{
				String text = Encoding.getUTF8().getString(data, fieldStartLocation, length);
				fieldStartLocation += length;
				item.setText(text);

				retVal = item;
			}
			// When the text is truncated, null is returned but newOffset has still moved past the
			// two header bytes. Example: offset 0 in a 5-byte array with length 10 fails because
			// 2+10 > 5, giving newOffset 2.
			newOffset.setValue(fieldStartLocation);
		}
		else
		{
			// With fewer than two bytes available, the offset is reported unchanged.
			newOffset.setValue(offset);
		}

		return retVal;
	}

	public void setText(String value)
	{
		_text = value;
	}

	public void setType(byte value)
	{
		_type = value;
	}

}
