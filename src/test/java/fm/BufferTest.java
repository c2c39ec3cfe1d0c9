/*
 * Checks fm's byte helpers: LittleEndianBuffer and NetworkBuffer writing integers of several
 * widths and length-prefixed byte arrays into a ByteCollection or ByteOutputStream and reading
 * them back. Reads share an IntegerHolder that each read moves past what it consumed, and the
 * current value of that holder is also passed as the start offset. The remaining tests cover an
 * opaque length above 127, ByteCollection.addRange copying, and a stream read that runs short.
 */
package fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BufferTest {
	@Test
	public void littleEndianWritesLowByteFirstAndReadsEveryWidthBack () throws Exception {
		ByteCollection bc = new ByteCollection ();
		LittleEndianBuffer.writeBuffer16 (0x0102, bc);
		LittleEndianBuffer.writeBuffer24 (0x010203, bc);
		LittleEndianBuffer.writeBuffer32 (0x01020304L, bc);
		LittleEndianBuffer.writeBuffer40 (0x0102030405L, bc);
		LittleEndianBuffer.writeBuffer56 (0x01020304050607L, bc);
		LittleEndianBuffer.writeBufferOpaque8 (new byte[] { 9, 8 }, bc);
		byte[] bytes = bc.toArray ();
		// Each value is written low byte first: 2 + 3 + 4 + 5 + 7 bytes, then a one-byte length of
		// 2 followed by 9 and 8, 24 bytes in all.
		assertArrayEquals (new byte[] { 2, 1, 3, 2, 1, 4, 3, 2, 1, 5, 4, 3, 2, 1, 7, 6, 5, 4, 3, 2, 1, 2, 9, 8 }, bytes);

		IntegerHolder index = new IntegerHolder (0);
		// The ByteCollection reads and the byte array reads continue from the same index over the
		// same 24 bytes.
		assertEquals (0x0102, LittleEndianBuffer.readBuffer16 (bc, index.getValue (), index));
		assertEquals (0x010203, LittleEndianBuffer.readBuffer24 (bc, index.getValue (), index));
		assertEquals (0x01020304L, LittleEndianBuffer.readBuffer32 (bc, index.getValue (), index));
		assertEquals (0x0102030405L, LittleEndianBuffer.readData40 (bytes, index.getValue (), index));
		assertEquals (0x01020304050607L, LittleEndianBuffer.readData56 (bytes, index.getValue (), index));
		assertArrayEquals (new byte[] { 9, 8 }, LittleEndianBuffer.readDataOpaque8 (bytes, index.getValue (), index));
		// Every read together must have advanced the index exactly to the end.
		assertEquals (bytes.length, (int) index.getValue ());

		ByteOutputStream out = new ByteOutputStream ();
		LittleEndianBuffer.writeStream24 (0xABCDEF, out);
		// -2 checks that all eight bytes, sign bits included, round-trip through the stream.
		LittleEndianBuffer.writeStream64 (-2L, out);
		ByteInputStream in = new ByteInputStream (out.toByteArray ());
		assertEquals (0xABCDEF, LittleEndianBuffer.readStream24 (in));
		assertEquals (-2L, LittleEndianBuffer.readStream64 (in));
	}

	@Test
	public void networkOrderWritesHighByteFirstAndReadsUnsigned () throws Exception {
		ByteCollection bc = new ByteCollection ();
		NetworkBuffer.writeBuffer16 (0xFFFE, bc);
		NetworkBuffer.writeBuffer24 (0x010203, bc);
		NetworkBuffer.writeBuffer32 (0xFFFFFFFFL, bc);
		NetworkBuffer.writeBuffer48 (0x010203040506L, bc);
		NetworkBuffer.writeBufferOpaque16 (new byte[] { 7 }, bc);
		byte[] bytes = bc.toArray ();
		// 0xFFFE is written high byte first, as the signed bytes -1 and -2; the opaque value has
		// the two-byte length 0, 1 before its single byte 7.
		assertArrayEquals (new byte[] { -1, -2, 1, 2, 3, -1, -1, -1, -1, 1, 2, 3, 4, 5, 6, 0, 1, 7 }, bytes);

		IntegerHolder index = new IntegerHolder (0);
		// The same two bytes read back as 65534 and not as a negative number.
		assertEquals (65534, NetworkBuffer.readBuffer16 (bc, index.getValue (), index));
		assertEquals (0x010203, NetworkBuffer.readData24 (bytes, index.getValue (), index));
		// Four 0xFF bytes read back as 4294967295 in a long, not as -1.
		assertEquals (4294967295L, NetworkBuffer.readData32 (bytes, index.getValue (), index));
		assertEquals (0x010203040506L, NetworkBuffer.readBuffer48 (bc, index.getValue (), index));
		assertArrayEquals (new byte[] { 7 }, NetworkBuffer.readBufferOpaque16 (bc, index.getValue (), index));

		ByteOutputStream out = new ByteOutputStream ();
		NetworkBuffer.writeStream40 (0x0102030405L, out);
		assertArrayEquals (new byte[] { 1, 2, 3, 4, 5 }, out.toByteArray ());
		assertEquals (0x0102030405L, NetworkBuffer.readStream40 (new ByteInputStream (out.toByteArray ())));
	}

	@Test
	public void anOpaque8ValueOf200BytesReadsBack () throws Exception {
		// 200 does not fit in a signed byte, so the one-byte length must be read as unsigned.
		byte[] payload = new byte[200];
		ByteCollection bc = new ByteCollection ();
		LittleEndianBuffer.writeBufferOpaque8 (payload, bc);
		IntegerHolder index = new IntegerHolder (0);
		assertArrayEquals (payload, LittleEndianBuffer.readBufferOpaque8 (bc, 0, index));
		// Reads the same bytes again from offset 0 with the same holder, which ends at 201: one
		// length byte plus 200 payload bytes.
		assertArrayEquals (payload, LittleEndianBuffer.readDataOpaque8 (bc.toArray (), 0, index));
		assertEquals (201, (int) index.getValue ());
	}

	@Test
	public void aCollectionAddedToAnEmptyOneKeepsItsOwnBytes () {
		ByteCollection first = new ByteCollection ();
		first.add ((byte) 1);
		first.add ((byte) 2);
		ByteCollection second = new ByteCollection ();
		// addRange copies the bytes, so the adds made after it change only the collection they are
		// made on.
		second.addRange (first);
		second.add ((byte) 9);
		first.add ((byte) 3);
		assertArrayEquals (new byte[] { 1, 2, 3 }, first.toArray ());
		assertArrayEquals (new byte[] { 1, 2, 9 }, second.toArray ());
	}

	@Test (expected = Exception.class)
	public void readingPastTheEndOfAStreamThrows () throws Exception {
		// Only 2 of the 4 bytes a 32-bit read needs are present; any exception passes.
		LittleEndianBuffer.readStream32 (new ByteInputStream (new byte[] { 1, 2 }));
	}
}
