package fm;

public class NetworkBuffer
{
	/**
	* Get a 16-bit value from a buffer.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static int fromBuffer16(ByteCollection data, int start)
		{
		// The two bytes are copied into the low end of a zeroed 4-byte array, so the big-endian
		// read always gives an unsigned result from 0 to 65535. For example, FF FE becomes 00 00
		// FF FE, which is 65534 and not a negative number.
		return BitAssistant.toIntegerNetwork(
			padCollectionTo4(data, start, 2), 0);
		}

	/**
	* Get a 24-bit value from a buffer.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static int fromBuffer24(ByteCollection data, int start)
		{
		// Three bytes are right-aligned in a zeroed 4-byte array, so the result is unsigned, from
		// 0 to 16777215. For example, 01 02 03 becomes 00 01 02 03, which is 66051.
		return BitAssistant.toIntegerNetwork(
			padCollectionTo4(data, start, 3), 0);
		}

	/**
	* Get a 32-bit value from a buffer.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static long fromBuffer32(ByteCollection data, int start)
		{
		// Four bytes are widened to an 8-byte array and read as a long, so a set top bit does not
		// make the value negative. For example, FF FF FF FF reads as 4294967295, not -1.
		return BitAssistant.toLongNetwork(
			padCollectionTo8(data, start, 4), 0);
		}

	/**
	* Get a 40-bit value from a buffer.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static long fromBuffer40(ByteCollection data, int start)
		{
		// Five bytes are right-aligned in a zeroed 8-byte array, so the result lies between 0 and
		// 2^40 - 1.
		return BitAssistant.toLongNetwork(
			padCollectionTo8(data, start, 5), 0);
		}

	/**
	* Get a 48-bit value from a buffer.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static long fromBuffer48(ByteCollection data, int start)
		{
		// Six bytes are right-aligned in a zeroed 8-byte array, so the result lies between 0 and
		// 2^48 - 1.
		return BitAssistant.toLongNetwork(
			padCollectionTo8(data, start, 6), 0);
		}

	/**
	* Get a 56-bit value from a buffer.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static long fromBuffer56(ByteCollection data, int start)
		{
		// Seven bytes are right-aligned in a zeroed 8-byte array, so the result lies between 0 and
		// 2^56 - 1.
		return BitAssistant.toLongNetwork(
			padCollectionTo8(data, start, 7), 0);
		}

	/**
	* Get a 64-bit value from a buffer.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static long fromBuffer64(ByteCollection data, int start)
		{
		// All eight bytes are used with no zero padding, so a set top bit gives a negative long.
		return BitAssistant.toLongNetwork(
			padCollectionTo8(data, start, 8), 0);
		}

	/**
	* Get a 8-bit value from a buffer.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static int fromBuffer8(ByteCollection data, int start)
		{
		// The mask turns a signed byte (-128 to 127) into 0 to 255. For example, the byte 0xF0 is
		// -16 as a Java byte and becomes 240.
		return data.get(start) & 0xFF;
		}

	/**
	* Get a 16-bit value from data.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static int fromData16(byte[] data, int start)
		{
		return BitAssistant.toIntegerFromShortNetwork(data, start);
		}

	/**
	* Get a 24-bit value from data.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static int fromData24(byte[] data, int start)
		{
		// The three bytes from start are right-aligned in a zeroed 4-byte array, so the result is
		// unsigned. The array must hold at least start + 3 bytes.
		return BitAssistant.toIntegerNetwork(
			padArrayTo4(data, start, 3), 0);
		}

	/**
	* Get a 32-bit value from data.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static long fromData32(byte[] data, int start)
		{
		return BitAssistant.toLongFromIntegerNetwork(data, start);
		}

	/**
	* Get a 40-bit value from data.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static long fromData40(byte[] data, int start)
		{
		// The five bytes from start are right-aligned in a zeroed 8-byte array, so the result is
		// non-negative. The array must hold at least start + 5 bytes.
		return BitAssistant.toLongNetwork(
			padArrayTo8(data, start, 5), 0);
		}

	/**
	* Get a 48-bit value from data.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static long fromData48(byte[] data, int start)
		{
		return BitAssistant.toLongNetwork(
			padArrayTo8(data, start, 6), 0);
		}

	/**
	* Get a 56-bit value from data.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static long fromData56(byte[] data, int start)
		{
		return BitAssistant.toLongNetwork(
			padArrayTo8(data, start, 7), 0);
		}

	/**
	* Get a 64-bit value from data.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static long fromData64(byte[] data, int start)
		{
		// This reads eight bytes from start as they are, so a set top bit gives a negative long.
		return BitAssistant.toLongNetwork(data, start);
		}

	/**
	* Get a 8-bit value from data.
	*
	* @param data Data to get value from.
	*
	* @return Value.
	*/
	public static int fromData8(byte[] data, int start)
		{
		// The mask turns the signed byte into 0 to 255. For example, -1 becomes 255.
		return (int)data[start] & 0xFF;
		}

	/**
	* Get a 16-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static int fromStream16(ByteInputStream stream)
			throws Exception
		{
		// Exactly two bytes are read into the low end of a 4-byte array. If the stream ends early,
		// readPaddedStream throws before any value is returned.
		return BitAssistant.toIntegerNetwork(
			readPaddedStreamTo4(stream, 2), 0);
		}

	/**
	* Get a 24-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static int fromStream24(ByteInputStream stream)
			throws Exception
		{
		return BitAssistant.toIntegerNetwork(
			readPaddedStreamTo4(stream, 3), 0);
		}

	/**
	* Get a 32-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static long fromStream32(ByteInputStream stream)
			throws Exception
		{
		// Four bytes go into an 8-byte array so that the 32-bit value stays unsigned in the long.
		// For example, FF FF FF FF gives 4294967295.
		return BitAssistant.toLongNetwork(
			readPaddedStreamTo8(stream, 4), 0);
		}

	/**
	* Get a 40-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static long fromStream40(ByteInputStream stream)
			throws Exception
		{
		return BitAssistant.toLongNetwork(
			readPaddedStreamTo8(stream, 5), 0);
		}

	/**
	* Get a 48-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static long fromStream48(ByteInputStream stream)
			throws Exception
		{
		return BitAssistant.toLongNetwork(
			readPaddedStreamTo8(stream, 6), 0);
		}

	/**
	* Get a 56-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static long fromStream56(ByteInputStream stream)
			throws Exception
		{
		return BitAssistant.toLongNetwork(
			readPaddedStreamTo8(stream, 7), 0);
		}

	/**
	* Get a 64-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static long fromStream64(ByteInputStream stream)
			throws Exception
		{
		// All eight bytes are read with no padding, so a set top bit gives a negative long.
		return BitAssistant.toLongNetwork(
			readPaddedStreamTo8(stream, 8), 0);
		}

	/**
	* Get a 8-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static int fromStream8(ByteInputStream stream)
		{
		// This returns whatever the stream's single-byte read gives. Unlike the wider readers, it
		// does not throw at the end of the stream.
		return stream.read();
		}

	/**
	* Pad a data collection to make an array of 4 bytes
	*  long.
	*
	* @param data Data collection to pad.
	*
	* @return Array of 4 bytes.
	*/
	private static byte[] padCollectionTo4(
		ByteCollection data, int start, int length)
		{
		return padCollectionToWidth(data, 4, start, length);
		}

	/**
	* Pad an array to make an array of 4 bytes
	*  long.
	*
	* @param data Array to pad.
	*
	* @return Array of 4 bytes.
	*/
	private static byte[] padArrayTo4(
		byte[] data, int start, int length)
		{
		return padArrayToWidth(data, 4, start, length);
		}

	/**
	* Read from a stream into an array of 4 bytes,
	*  padded with leading zeros.
	*
	* @param stream Stream to read from.
	*
	* @return Array of 4 bytes.
	*/
	private static byte[] readPaddedStreamTo4(
		ByteInputStream stream, int length)
			throws Exception
		{
		return readPaddedStream(stream, 4, length);
		}

	/**
	* Pad a data collection to make an array of 8 bytes
	*  long.
	*
	* @param data Data collection to pad.
	*
	* @return Array of 8 bytes.
	*/
	private static byte[] padCollectionTo8(
		ByteCollection data, int start, int length)
		{
		return padCollectionToWidth(data, 8, start, length);
		}

	/**
	* Pad an array to make an array of 8 bytes
	*  long.
	*
	* @param data Array to pad.
	*
	* @return Array of 8 bytes.
	*/
	private static byte[] padArrayTo8(
		byte[] data, int start, int length)
		{
		return padArrayToWidth(data, 8, start, length);
		}

	/**
	* Read from a stream into an array of 8 bytes,
	*  padded with leading zeros.
	*
	* @param stream Stream to read from.
	*
	* @return Array of 8 bytes.
	*/
	private static byte[] readPaddedStreamTo8(
		ByteInputStream stream, int length)
			throws Exception
		{
		return readPaddedStream(stream, 8, length);
		}

	/**
	* Pad a data collection to make an array of width bytes
	*  long.
	*
	* @param data Data collection to pad.
	* @param width Byte width of result.
	*
	* @return Array of width bytes.
	*/
	private static byte[] padCollectionToWidth(
		ByteCollection data, int width, int start, int length)
		{
		// This is shared by every padded collection reader. offset = width - length puts the bytes
		// at the low, least-significant end. For example, with width 4 and length 3, offset is 1
		// and bytes land at indexes 1 to 3. length must not exceed width, or offset becomes
		// negative and the first store falls outside the array.
		byte[] result = new byte[width];

		int offset = width - length;

		// The leading bytes must be zero so that the big-endian read of the padded array equals
		// the unsigned value of the copied bytes.
		for (int i = 0; i < width; i++)
			{
			result[i] = 0;
			}

		for (int i = 0; i < length; i++)
			{
			// This reads data indexes start to start + length - 1. The collection must hold that
			// many bytes past start.
			result[i + offset] = data.get(start + i);
			}

		return result;
		}

	/**
	* Pad an array to make an array of width bytes
	*  long.
	*
	* @param data Array to pad.
	* @param width Byte width of result.
	*
	* @return Array of width bytes.
	*/
	private static byte[] padArrayToWidth(
		byte[] data, int width, int start, int length)
		{
		byte[] result = new byte[width];

		// The arithmetic is the same as in padCollectionToWidth. With width 8 and length 5, offset
		// is 3, so indexes 0 to 2 stay zero and indexes 3 to 7 take data[start] to data[start +
		// 4].
		int offset = width - length;

		for (int i = 0; i < width; i++)
			{
			result[i] = 0;
			}

		for (int i = 0; i < length; i++)
			{
			result[i + offset] = data[start + i];
			}

		return result;
		}

	/**
	* Read from a stream into an array of width bytes,
	*  padded with leading zeros.
	*
	* @param stream Stream to read from.
	* @param width Byte width of result.
	*
	* @return Array of width bytes.
	*/
	private static byte[] readPaddedStream(
		ByteInputStream stream, int width, int length)
			throws Exception
		{
		// The stream bytes are placed at the low end, after width - length leading zeros. With
		// width 8 and length 6, the read fills indexes 2 to 7.
		byte[] result = new byte[width];

		int offset = width - length;

		for (int i = 0; i < width; i++)
			{
			result[i] = 0;
			}

		// A single read call must return exactly length bytes. Any shorter count, including an
		// end-of-stream result, is treated as the end of the stream and raises an exception
		// instead of returning a partial value.
		if (stream.read(result, offset, length) != length)
			{
			throw new Exception(
				"Cannot read value beyond end of stream.");
			}

		return result;
		}

	/**
	* Get buffer bytes.
	*
	* @param length Length of data to get.
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*/
	public static byte[] readBuffer(
		int length, ByteCollection data, 
		int start, IntegerHolder finish)
		{
		// finish is set to the position just past the requested range before the bytes are
		// fetched. Callers chaining reads then continue from start + length.
		finish.setValue(start + length);
		return data.getRange(start, length);
		}

	/**
	* Get buffer bytes.
	*
	* @param length Length of data to get.
	* @param data Data to get value from.
	* @param start Position of data.
	*/
	public static byte[] readBuffer(
		int length, ByteCollection data, int start)
		{
		return data.getRange(start, length);
		}

	/**
	* Get a 16-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static int readBuffer16(
		ByteCollection data, int start)
		{
		// The overloads without finish create a throwaway holder, call the full version, and
		// discard the position.
		IntegerHolder finish = new IntegerHolder(0);
		int result = readBuffer16(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 16-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static int readBuffer16(
		ByteCollection data, int start, IntegerHolder finish)
		{
		// finish is always set to start + 2, the position after the 16-bit field, whatever the
		// decoded value is.
		finish.setValue(start + 2);
		return fromBuffer16(data, start);
		}

	/**
	* Get a 24-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static int readBuffer24(
		ByteCollection data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		int result = readBuffer24(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 24-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static int readBuffer24(
		ByteCollection data, int start, IntegerHolder finish)
		{
		finish.setValue(start + 3);
		return fromBuffer24(data, start);
		}

	/**
	* Get a 32-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static long readBuffer32(
		ByteCollection data, int start, IntegerHolder finish)
		{
		// finish is always set to start + 4. The decoded 32-bit value is unsigned and returned as
		// a long.
		finish.setValue(start + 4);
		return fromBuffer32(data, start);
		}

	/**
	* Get a 32-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static long readBuffer32(
		ByteCollection data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		long result = readBuffer32(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 40-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static long readBuffer40(
		ByteCollection data, int start, IntegerHolder finish)
		{
		finish.setValue(start + 5);
		return fromBuffer40(data, start);
		}

	/**
	* Get a 40-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static long readBuffer40(
		ByteCollection data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		long result = readBuffer40(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 48-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static long readBuffer48(
		ByteCollection data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		long result = readBuffer48(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 48-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static long readBuffer48(
		ByteCollection data, int start, IntegerHolder finish)
		{
		finish.setValue(start + 6);
		return fromBuffer48(data, start);
		}

	/**
	* Get a 56-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static long readBuffer56(
		ByteCollection data, int start, IntegerHolder finish)
		{
		finish.setValue(start + 7);
		return fromBuffer56(data, start);
		}

	/**
	* Get a 56-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static long readBuffer56(
		ByteCollection data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		long result = readBuffer56(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 64-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static long readBuffer64(
		ByteCollection data, int start, IntegerHolder finish)
		{
		finish.setValue(start + 8);
		return fromBuffer64(data, start);
		}

	/**
	* Get a 64-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static long readBuffer64(
		ByteCollection data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		long result = readBuffer64(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 8-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static int readBuffer8(
		ByteCollection data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		int result = readBuffer8(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 8-bit value from a buffer.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static int readBuffer8(
		ByteCollection data, int start, IntegerHolder finish)
		{
		// finish is set to start + 1, the position after the single byte.
		finish.setValue(start + 1);
		return fromBuffer8(data, start);
		}

	/**
	* Get an opaque number of bytes from a buffer.
	*  Starts with a 16-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static byte[] readBufferOpaque16(
		ByteCollection data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		byte[] result = readBufferOpaque16(data,
			start, finish);
		finish.getValue();
		return result;
		}

	/**
	* Get an opaque number of bytes from a buffer.
	*  Starts with a 16-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static byte[] readBufferOpaque16(
		ByteCollection data, int start, IntegerHolder finish)
		{
		// Java evaluates arguments from left to right. So readBuffer16 runs first and moves finish
		// past the 2-byte prefix, and only then is finish.getValue() read as the body's start.
		// When readBuffer returns, finish lies past the body. For example, a prefix at 10 with
		// value 5 gives a body at 12 to 16 and a finish of 17.
		return readBuffer(readBuffer16(data, start, finish),
			data, finish.getValue(), finish);
		}

	/**
	* Get an opaque number of bytes from a buffer.
	*  Starts with a 24-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static byte[] readBufferOpaque24(
		ByteCollection data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		byte[] result = readBufferOpaque24(data,
			start, finish);
		finish.getValue();
		return result;
		}

	/**
	* Get an opaque number of bytes from a buffer.
	*  Starts with a 24-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static byte[] readBufferOpaque24(
		ByteCollection data, int start, IntegerHolder finish)
		{
		// The prefix is 3 bytes, so the body starts at start + 3 and finish ends at start + 3 +
		// length. The length can be at most 16777215.
		return readBuffer(readBuffer24(data, start, finish),
			data, finish.getValue(), finish);
		}

	/**
	* Get an opaque number of bytes from a buffer.
	*  Starts with a 32-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static byte[] readBufferOpaque32(
		ByteCollection data, int start, IntegerHolder finish)
		{
		// The (int) cast keeps the low 32 bits of the unsigned prefix. A prefix of 0x80000000 or
		// more becomes a negative length here.
		return readBuffer((int)readBuffer32(data, start, finish),
			data, finish.getValue(), finish);
		}

	/**
	* Get an opaque number of bytes from a buffer.
	*  Starts with a 32-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static byte[] readBufferOpaque32(
		ByteCollection data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		byte[] result = readBufferOpaque32(data,
			start, finish);
		finish.getValue();
		return result;
		}

	/**
	* Get an opaque number of bytes from a buffer.
	*  Starts with a 8-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static byte[] readBufferOpaque8(
		ByteCollection data, int start, IntegerHolder finish)
		{
		// The prefix is one byte (0 to 255), so the body starts at start + 1 and finish ends at
		// start + 1 + length.
		return readBuffer(readBuffer8(data, start, finish),
			data, finish.getValue(), finish);
		}

	/**
	* Get an opaque number of bytes from a buffer.
	*  Starts with a 8-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static byte[] readBufferOpaque8(
		ByteCollection data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		byte[] result = readBufferOpaque8(data,
			start, finish);
		finish.getValue();
		return result;
		}

	/**
	* Get data bytes.
	*
	* @param length Number of bytes to get.
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return New byte array.
	*/
	public static byte[] readData(
		int length, byte[] data, int start)
		{
		return BitAssistant.subArray(data, start,
			length);
		}

	/**
	* Get data bytes.
	*
	* @param length Number of bytes to get.
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return New byte array.
	*/
	public static byte[] readData(
		int length, byte[] data, int start, IntegerHolder finish)
		{
		// finish is set to start + length before the copy. Chained reads from the same array rely
		// on this position.
		finish.setValue(start + length);
		return BitAssistant.subArray(data, start, length);
		}

	/**
	* Get a 16-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static int readData16(
		byte[] data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		int result = readData16(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 16-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static int readData16(
		byte[] data, int start, IntegerHolder finish)
		{
		// finish is always start + 2. The two bytes are decoded by BitAssistant directly, without
		// padding.
		finish.setValue(start + 2);
		return fromData16(data, start);
		}

	/**
	* Get a 24-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static int readData24(
		byte[] data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		int result = readData24(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 24-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static int readData24(
		byte[] data, int start, IntegerHolder finish)
		{
		finish.setValue(start + 3);
		return fromData24(data, start);
		}

	/**
	* Get a 32-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static long readData32(
		byte[] data, int start, IntegerHolder finish)
		{
		// finish is always start + 4. The value comes from BitAssistant's 32-bit-to-long
		// conversion.
		finish.setValue(start + 4);
		return fromData32(data, start);
		}

	/**
	* Get a 32-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static long readData32(
		byte[] data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		long result = readData32(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 40-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static long readData40(
		byte[] data, int start, IntegerHolder finish)
		{
		finish.setValue(start + 5);
		return fromData40(data, start);
		}

	/**
	* Get a 40-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static long readData40(
		byte[] data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		long result = readData40(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 48-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static long readData48(
		byte[] data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		long result = readData48(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 48-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static long readData48(
		byte[] data, int start, IntegerHolder finish)
		{
		finish.setValue(start + 6);
		return fromData48(data, start);
		}

	/**
	* Get a 56-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static long readData56(
		byte[] data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		long result = readData56(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 56-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static long readData56(
		byte[] data, int start, IntegerHolder finish)
		{
		finish.setValue(start + 7);
		return fromData56(data, start);
		}

	/**
	* Get a 64-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static long readData64(
		byte[] data, int start, IntegerHolder finish)
		{
		finish.setValue(start + 8);
		return fromData64(data, start);
		}

	/**
	* Get a 64-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static long readData64(
		byte[] data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		long result = readData64(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 8-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return Value.
	*/
	public static int readData8(
		byte[] data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		int result = readData8(data, start,
			finish);
		finish.getValue();
		return result;
		}

	/**
	* Get a 8-bit value from a data.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return Value.
	*/
	public static int readData8(
		byte[] data, int start, IntegerHolder finish)
		{
		finish.setValue(start + 1);
		return fromData8(data, start);
		}

	/**
	* Get data bytes with a 16-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return New byte array.
	*/
	public static byte[] readDataOpaque16(
		byte[] data, int start, IntegerHolder finish)
		{
		// As with the collection version, the prefix is read first and moves finish past the
		// 2-byte length. The body starts at that updated finish, and finish ends past the body.
		return readData(readData16(data, start, finish), data,
			finish.getValue(), finish);
		}

	/**
	* Get data bytes with a 16-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return New byte array.
	*/
	public static byte[] readDataOpaque16(
		byte[] data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		byte[] result = readDataOpaque16(data,
			start, finish);
		finish.getValue();
		return result;
		}

	/**
	* Get data bytes with a 24-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return New byte array.
	*/
	public static byte[] readDataOpaque24(
		byte[] data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		byte[] result = readDataOpaque24(data,
			start, finish);
		finish.getValue();
		return result;
		}

	/**
	* Get data bytes with a 24-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return New byte array.
	*/
	public static byte[] readDataOpaque24(
		byte[] data, int start, IntegerHolder finish)
		{
		return readData(readData24(data, start, finish), data,
			finish.getValue(), finish);
		}

	/**
	* Get data bytes with a 32-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return New byte array.
	*/
	public static byte[] readDataOpaque32(
		byte[] data, int start, IntegerHolder finish)
		{
		// The (int) cast keeps the low 32 bits. A prefix of 0x80000000 or more gives a negative
		// length.
		return readData((int)readData32(data, start, finish),
			data, finish.getValue(), finish);
		}

	/**
	* Get data bytes with a 32-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return New byte array.
	*/
	public static byte[] readDataOpaque32(
		byte[] data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		byte[] result = readDataOpaque32(data,
			start, finish);
		finish.getValue();
		return result;
		}

	/**
	* Get data bytes with a 8-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	* @param finish Position after data.
	*
	* @return New byte array.
	*/
	public static byte[] readDataOpaque8(
		byte[] data, int start, IntegerHolder finish)
		{
		return readData(readData8(data, start, finish), data,
			finish.getValue(), finish);
		}

	/**
	* Get data bytes with a 8-bit length prefix.
	*
	* @param data Data to get value from.
	* @param start Position of data.
	*
	* @return New byte array.
	*/
	public static byte[] readDataOpaque8(
		byte[] data, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		byte[] result = readDataOpaque8(data,
			start, finish);
		finish.getValue();
		return result;
		}

	/**
	* Get stream bytes.
	*
	* @param length Maximum number of bytes to get.
	* @param stream Stream to get value from.
	*
	* @return New byte array.
	*/
	public static byte[] readStream(
		int length, ByteInputStream stream)
		{
		// A zero or negative length returns an empty array without touching the stream.
		if (length <= 0)
			{
			return new byte[0];
			}

		// Reads go through a buffer of at most 4096 bytes, so a large requested length does not
		// allocate a buffer of that size up front. For example, a length of 10000 reads in chunks
		// of 4096, 4096 and 1808.
		byte[] chunk = new byte[Math.min(length, 4096)];
		java.io.ByteArrayOutputStream all =
			new java.io.ByteArrayOutputStream(chunk.length);

		int remaining = length;

		while (remaining > 0)
			{
			int wanted = Math.min(chunk.length, remaining);
			int actualLength = stream.read(chunk, 0, wanted);

			// If the stream reports no bytes or the end, reading stops and only the bytes gathered
			// so far are returned.
			if (actualLength <= 0)
				{
				break;
				}

			all.write(chunk, 0, actualLength);
			remaining -= actualLength;

			// A short read also ends the loop. The result can therefore hold fewer than length
			// bytes. Callers that need an exact count must compare the returned array's length.
			if (actualLength != wanted)
				{
				break;
				}
			}

		return all.toByteArray();
		}

	/**
	* Get a 16-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static int readStream16(
		ByteInputStream stream) throws Exception
		{
		return fromStream16(stream);
		}

	/**
	* Get a 24-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static int readStream24(
		ByteInputStream stream) throws Exception
		{
		return fromStream24(stream);
		}

	/**
	* Get a 32-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static long readStream32(
		ByteInputStream stream) throws Exception
		{
		return fromStream32(stream);
		}

	/**
	* Get a 40-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static long readStream40(
		ByteInputStream stream) throws Exception
		{
		return fromStream40(stream);
		}

	/**
	* Get a 48-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static long readStream48(
		ByteInputStream stream) throws Exception
		{
		return fromStream48(stream);
		}

	/**
	* Get a 56-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static long readStream56(
		ByteInputStream stream) throws Exception
		{
		return fromStream56(stream);
		}

	/**
	* Get a 64-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static long readStream64(
		ByteInputStream stream) throws Exception
		{
		return fromStream64(stream);
		}

	/**
	* Get a 8-bit value from a stream.
	*
	* @param stream Stream to get value from.
	*
	* @return Value.
	*/
	public static int readStream8(
		ByteInputStream stream)
		{
		return fromStream8(stream);
		}

	/**
	* Get an opaque number of bytes from a stream.
	*  Starts with a 16-bit length prefix.
	*
	* @param stream Stream to get value from.
	*
	* @return New byte array.
	*/
	public static byte[] readStreamOpaque16(
		ByteInputStream stream) throws Exception
		{
		int length = readStream16(stream);

		// A negative length returns null without reading a body. Otherwise the body read may come
		// back shorter than the prefix says.
		if (length < 0) return null;
		return readStream(length, stream);
		}

	/**
	* Get an opaque number of bytes from a stream.
	*  Starts with a 24-bit length prefix.
	*
	* @param stream Stream to get value from.
	*
	* @return New byte array.
	*/
	public static byte[] readStreamOpaque24(
		ByteInputStream stream) throws Exception
		{
		int length = readStream24(stream);

		if (length < 0) return null;
		return readStream(length, stream);
		}

	/**
	* Get an opaque number of bytes from a stream.
	*  Starts with a 32-bit length prefix.
	*
	* @param stream Stream to get value from.
	*
	* @return New byte array.
	*/
	public static byte[] readStreamOpaque32(
		ByteInputStream stream) throws Exception
		{
		// The (int) cast turns a 32-bit prefix of 0x80000000 or more into a negative number, and
		// the method then returns null.
		int length = (int)readStream32(stream);

		if (length < 0) return null;
		return readStream(length, stream);
		}

	/**
	* Get an opaque number of bytes from a stream.
	*  Starts with a 8-bit length prefix.
	*
	* @param stream Stream to get value from.
	*
	* @return New byte array.
	*/
	public static byte[] readStreamOpaque8(
		ByteInputStream stream)
		{
		// This prefix comes from the single-byte stream read. When that read gives a negative
		// result, the method returns null instead of reading a body.
		int length = readStream8(stream);

		if (length < 0) return null;
		return readStream(length, stream);
		}

	/**
	* Get bytes from a 16-bit value.
	*
	* @param value Value to get bytes from.
	*
	* @return New byte array.
	*/
	public static byte[] toBytes16(int value)
		{
		return BitAssistant.getShortBytesFromIntegerNetwork(value);
		}

	/**
	* Get 3 bytes from a 24-bit value.
	*
	* @param value Value to get bytes from.
	*
	* @return New byte array.
	*/
	public static byte[] toBytes24(int value)
		{
		// BitAssistant gives four big-endian bytes, and dropping the first keeps the low 24 bits.
		// Bits above 24 are lost, so 0x01ABCDEF writes AB CD EF.
		return BitAssistant.subArray(
			BitAssistant.getIntegerBytesNetwork(value), 1);
		}

	/**
	* Get 4 bytes from a 32-bit value.
	*
	* @param value Value to get bytes from.
	*
	* @return New byte array.
	*/
	public static byte[] toBytes32(long value)
		{
		return BitAssistant.getIntegerBytesFromLongNetwork(value);
		}

	/**
	* Get 5 bytes from a 40-bit value.
	*
	* @param value Value to get bytes from.
	*
	* @return New byte array.
	*/
	public static byte[] toBytes40(long value)
		{
		// Dropping the first three of eight big-endian bytes keeps the low 40 bits. Higher bits
		// are lost.
		return BitAssistant.subArray(
			BitAssistant.getLongBytesNetwork(value), 3);
		}

	/**
	* Get 6 bytes from a 48-bit value.
	*
	* @param value Value to get bytes from.
	*
	* @return New byte array.
	*/
	public static byte[] toBytes48(long value)
		{
		// Dropping the first two of eight bytes keeps the low 48 bits.
		return BitAssistant.subArray(
			BitAssistant.getLongBytesNetwork(value), 2);
		}

	/**
	* Get 7 bytes from a 56-bit value.
	*
	* @param value Value to get bytes from.
	*
	* @return New byte array.
	*/
	public static byte[] toBytes56(long value)
		{
		// Dropping the first byte of eight keeps the low 56 bits.
		return BitAssistant.subArray(
			BitAssistant.getLongBytesNetwork(value), 1);
		}

	/**
	* Get 8 bytes from a 64-bit value.
	*
	* @param value Value to get bytes from.
	*
	* @return New byte array.
	*/
	public static byte[] toBytes64(long value)
		{
		return BitAssistant.getLongBytesNetwork(value);
		}

	/**
	* Get byte array from a 8-bit value.
	*
	* @param value Value to get bytes from.
	*
	* @return New byte array.
	*/
	public static byte[] toBytes8(int value)
		{
		// The cast keeps only the low 8 bits. For example, 300 is written as 44, and -1 is written
		// as FF.
		return new byte[] { (byte)value };
		}

	/**
	* Write buffer bytes.
	*
	* @param in Data to write.
	* @param out Where to write to.
	*/
	public static void writeBuffer(byte[] in,
		ByteCollection out)
		{
		out.addRange(in);
		}

	/**
	* Write a 16-bit value to a buffer.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeBuffer16(
		int what, ByteCollection where)
		{
		writeBuffer(toBytes16(what), where);
		}

	/**
	* Write a 24-bit value to a buffer.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeBuffer24(
		int what, ByteCollection where)
		{
		writeBuffer(toBytes24(what), where);
		}

	/**
	* Write a 32-bit value to a buffer.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeBuffer32(
		long what, ByteCollection where)
		{
		writeBuffer(toBytes32(what), where);
		}

	/**
	* Write a 40-bit value to a buffer.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeBuffer40(
		long what, ByteCollection where)
		{
		writeBuffer(toBytes40(what), where);
		}

	/**
	* Write a 48-bit value to a buffer.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeBuffer48(
		long what, ByteCollection where)
		{
		writeBuffer(toBytes48(what), where);
		}

	/**
	* Write a 56-bit value to a buffer.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeBuffer56(
		long what, ByteCollection where)
		{
		writeBuffer(toBytes56(what), where);
		}

	/**
	* Write a 64-bit value to a buffer.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeBuffer64(
		long what, ByteCollection where)
		{
		writeBuffer(toBytes64(what), where);
		}

	/**
	* Write a 8-bit value to a buffer.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeBuffer8(
		int what, ByteCollection where)
		{
		writeBuffer(toBytes8(what), where);
		}

	/**
	* Write an opaque number of bytes to a buffer.
	*  Starts with a 16-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeBufferOpaque16(
		byte[] what, ByteCollection where)
		{
		// The length prefix is written before the body, which matches readBufferOpaque16. The
		// prefix keeps only the low 16 bits of the array length, so a body of 65536 bytes or more
		// gets a prefix that disagrees with its size.
		writeBuffer16(ArrayExtensions.getLength(what), where);

		writeBuffer(what, where);
		}

	/**
	* Write an opaque number of bytes to a buffer.
	*  Starts with a 24-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeBufferOpaque24(
		byte[] what, ByteCollection where)
		{
		// The 24-bit prefix keeps the low 24 bits of the length and is followed by the body.
		writeBuffer24(ArrayExtensions.getLength(what), where);

		writeBuffer(what, where);
		}

	/**
	* Write an opaque number of bytes to a buffer.
	*  Starts with a 32-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeBufferOpaque32(
		byte[] what, ByteCollection where)
		{
		// The length is widened to a long for the 32-bit prefix and is then followed by the body.
		writeBuffer32(ArrayExtensions.getLength(what), where);

		writeBuffer(what, where);
		}

	/**
	* Write an opaque number of bytes to a buffer.
	*  Starts with a 40-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeBufferOpaque40(
		byte[] what, ByteCollection where)
		{
		writeBuffer40(ArrayExtensions.getLength(what), where);

		writeBuffer(what, where);
		}

	/**
	* Write an opaque number of bytes to a buffer.
	*  Starts with a 48-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeBufferOpaque48(
		byte[] what, ByteCollection where)
		{
		writeBuffer48(ArrayExtensions.getLength(what), where);

		writeBuffer(what, where);
		}

	/**
	* Write an opaque number of bytes to a buffer.
	*  Starts with a 56-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeBufferOpaque56(
		byte[] what, ByteCollection where)
		{
		writeBuffer56(ArrayExtensions.getLength(what), where);

		writeBuffer(what, where);
		}

	/**
	* Write an opaque number of bytes to a buffer.
	*  Starts with a 64-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeBufferOpaque64(
		byte[] what, ByteCollection where)
		{
		writeBuffer64(ArrayExtensions.getLength(what), where);

		writeBuffer(what, where);
		}

	/**
	* Write an opaque number of bytes to a buffer.
	*  Starts with a 8-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeBufferOpaque8(
		byte[] what, ByteCollection where)
		{
		// The 8-bit prefix keeps only the low 8 bits of the length. For example, a 256-byte body
		// gets the prefix 0.
		writeBuffer8(ArrayExtensions.getLength(what), where);

		writeBuffer(what, where);
		}

	/**
	* Write byte array into another array.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeData(
		byte[] what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeData(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write byte array into another array.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeData(
		byte[] what, byte[] where, int start, IntegerHolder finish)
		{
		// The target array must have room for the whole source from start. finish is set only
		// after the copy, to start + the source length.
		BitAssistant.copy(what, 0, where, start,
			ArrayExtensions.getLength(what));

		finish.setValue(start + ArrayExtensions.getLength(what));
		}

	/**
	* Write a 16-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeData16(
		int what, byte[] where, int start, IntegerHolder finish)
		{
		// The two big-endian bytes go to where[start] and where[start + 1], and finish becomes
		// start + 2.
		writeData(toBytes16(what), where,
			start, finish);
		}

	/**
	* Write a 16-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeData16(
		int what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeData16(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write a 24-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeData24(
		int what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeData24(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write a 24-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeData24(
		int what, byte[] where, int start, IntegerHolder finish)
		{
		writeData(toBytes24(what), where,
			start, finish);
		}

	/**
	* Write a 32-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeData32(
		long what, byte[] where, int start, IntegerHolder finish)
		{
		writeData(toBytes32(what), where,
			start, finish);
		}

	/**
	* Write a 32-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeData32(
		long what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeData32(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write a 40-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeData40(
		long what, byte[] where, int start, IntegerHolder finish)
		{
		writeData(toBytes40(what), where,
			start, finish);
		}

	/**
	* Write a 40-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeData40(
		long what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeData40(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write a 48-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeData48(
		long what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeData48(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write a 48-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeData48(
		long what, byte[] where, int start, IntegerHolder finish)
		{
		writeData(toBytes48(what), where,
			start, finish);
		}

	/**
	* Write a 56-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeData56(
		long what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeData56(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write a 56-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeData56(
		long what, byte[] where, int start, IntegerHolder finish)
		{
		writeData(toBytes56(what), where,
			start, finish);
		}

	/**
	* Write a 64-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeData64(
		long what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeData64(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write a 64-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeData64(
		long what, byte[] where, int start, IntegerHolder finish)
		{
		writeData(toBytes64(what), where,
			start, finish);
		}

	/**
	* Write a 8-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeData8(
		int what, byte[] where, int start, IntegerHolder finish)
		{
		writeData(toBytes8(what), where,
			start, finish);
		}

	/**
	* Write a 8-bit value to an array.
	*
	* @param what Value to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeData8(
		int what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeData8(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 16-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeDataOpaque16(
		byte[] what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeDataOpaque16(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 16-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeDataOpaque16(
		byte[] what, byte[] where, int start, IntegerHolder finish)
		{
		// The prefix is written at start and moves finish past it. The body is then written at
		// that updated finish, so the two always sit back to back. finish ends at start + prefix
		// width + body length.
		writeData16(ArrayExtensions.getLength(what), where, start,
			finish);

		writeData(what, where, finish.getValue(), finish);
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 24-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeDataOpaque24(
		byte[] what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeDataOpaque24(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 24-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeDataOpaque24(
		byte[] what, byte[] where, int start, IntegerHolder finish)
		{
		writeData24(ArrayExtensions.getLength(what), where, start,
			finish);

		writeData(what, where, finish.getValue(), finish);
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 32-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeDataOpaque32(
		byte[] what, byte[] where, int start, IntegerHolder finish)
		{
		writeData32(ArrayExtensions.getLength(what), where, start,
			finish);

		writeData(what, where, finish.getValue(), finish);
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 32-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeDataOpaque32(
		byte[] what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeDataOpaque32(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 40-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeDataOpaque40(
		byte[] what, byte[] where, int start, IntegerHolder finish)
		{
		writeData40(ArrayExtensions.getLength(what), where, start,
			finish);

		writeData(what, where, finish.getValue(), finish);
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 40-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeDataOpaque40(
		byte[] what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeDataOpaque40(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 48-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeDataOpaque48(
		byte[] what, byte[] where, int start, IntegerHolder finish)
		{
		writeData48(ArrayExtensions.getLength(what), where, start,
			finish);

		writeData(what, where, finish.getValue(), finish);
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 48-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeDataOpaque48(
		byte[] what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeDataOpaque48(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 56-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeDataOpaque56(
		byte[] what, byte[] where, int start, IntegerHolder finish)
		{
		writeData56(ArrayExtensions.getLength(what), where, start,
			finish);

		writeData(what, where, finish.getValue(), finish);
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 56-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeDataOpaque56(
		byte[] what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeDataOpaque56(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 64-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeDataOpaque64(
		byte[] what, byte[] where, int start, IntegerHolder finish)
		{
		writeData64(ArrayExtensions.getLength(what), where, start,
			finish);

		writeData(what, where, finish.getValue(), finish);
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 64-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeDataOpaque64(
		byte[] what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeDataOpaque64(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 8-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	* @param finish Position after data.
	*/
	public static void writeDataOpaque8(
		byte[] what, byte[] where, int start, IntegerHolder finish)
		{
		// A one-byte prefix is written at start and the body follows at start + 1. Only the low 8
		// bits of the length are kept.
		writeData8(ArrayExtensions.getLength(what), where, start,
			finish);

		writeData(what, where, finish.getValue(), finish);
		}

	/**
	* Write an opaque number of bytes to an array.
	*  Starts with a 8-bit length prefix.
	*
	* @param what Data to write.
	* @param where Array to write to.
	* @param start Position to start.
	*/
	public static void writeDataOpaque8(
		byte[] what, byte[] where, int start)
		{
		IntegerHolder finish = new IntegerHolder(0);
		writeDataOpaque8(what, where, start,
			finish);
		finish.getValue();
		}

	/**
	* Write stream bytes.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeStream(
		byte[] what, ByteOutputStream where)
		{
		where.writeBuffer(what);
		}

	/**
	* Write a 16-bit value to a stream.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeStream16(
		int what, ByteOutputStream where)
		{
		// Two big-endian bytes are written. Bits of what above 16 are dropped.
		writeStream(toBytes16(what), where);
		}

	/**
	* Write a 24-bit value to a stream.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeStream24(
		int what, ByteOutputStream where)
		{
		writeStream(toBytes24(what), where);
		}

	/**
	* Write a 32-bit value to a stream.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeStream32(
		long what, ByteOutputStream where)
		{
		writeStream(toBytes32(what), where);
		}

	/**
	* Write a 40-bit value to a stream.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeStream40(
		long what, ByteOutputStream where)
		{
		writeStream(toBytes40(what), where);
		}

	/**
	* Write a 48-bit value to a stream.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeStream48(
		long what, ByteOutputStream where)
		{
		writeStream(toBytes48(what), where);
		}

	/**
	* Write a 56-bit value to a stream.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeStream56(
		long what, ByteOutputStream where)
		{
		writeStream(toBytes56(what), where);
		}

	/**
	* Write a 64-bit value to a stream.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeStream64(
		long what, ByteOutputStream where)
		{
		writeStream(toBytes64(what), where);
		}

	/**
	* Write a 8-bit value to a stream.
	*
	* @param what Value to write.
	* @param where Where to write to.
	*/
	public static void writeStream8(
		int what, ByteOutputStream where)
		{
		writeStream(toBytes8(what), where);
		}

	/**
	* Write an opaque number of bytes to a stream.
	*  Starts with a 16-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeStreamOpaque16(
		byte[] what, ByteOutputStream where)
		{
		// The prefix is written before the body, so a reader can take the length first. The prefix
		// keeps only the low 16 bits of the length.
		writeStream16(ArrayExtensions.getLength(what), where);

		writeStream(what, where);
		}

	/**
	* Write an opaque number of bytes to a stream.
	*  Starts with a 24-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeStreamOpaque24(
		byte[] what, ByteOutputStream where)
		{
		writeStream24(ArrayExtensions.getLength(what), where);

		writeStream(what, where);
		}

	/**
	* Write an opaque number of bytes to a stream.
	*  Starts with a 32-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeStreamOpaque32(
		byte[] what, ByteOutputStream where)
		{
		writeStream32(ArrayExtensions.getLength(what), where);

		writeStream(what, where);
		}

	/**
	* Write an opaque number of bytes to a stream.
	*  Starts with a 40-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeStreamOpaque40(
		byte[] what, ByteOutputStream where)
		{
		writeStream40(ArrayExtensions.getLength(what), where);

		writeStream(what, where);
		}

	/**
	* Write an opaque number of bytes to a stream.
	*  Starts with a 48-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeStreamOpaque48(
		byte[] what, ByteOutputStream where)
		{
		writeStream48(ArrayExtensions.getLength(what), where);

		writeStream(what, where);
		}

	/**
	* Write an opaque number of bytes to a stream.
	*  Starts with a 56-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeStreamOpaque56(
		byte[] what, ByteOutputStream where)
		{
		writeStream56(ArrayExtensions.getLength(what), where);

		writeStream(what, where);
		}

	/**
	* Write an opaque number of bytes to a stream.
	*  Starts with a 64-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeStreamOpaque64(
		byte[] what, ByteOutputStream where)
		{
		writeStream64(ArrayExtensions.getLength(what), where);

		writeStream(what, where);
		}

	/**
	* Write an opaque number of bytes to a stream.
	*  Starts with a 8-bit length prefix.
	*
	* @param what Data to write.
	* @param where Where to write to.
	*/
	public static void writeStreamOpaque8(
		byte[] what, ByteOutputStream where)
		{
		// A one-byte prefix is written, and lengths above 255 lose their high bits.
		writeStream8(ArrayExtensions.getLength(what), where);

		writeStream(what, where);
		}
	}
