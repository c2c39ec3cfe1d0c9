/*
 * Checks that Convert's base64 output matches java.util.Base64 and decodes back to the same bytes,
 * that toInt32 parses a string in a given radix and gives a char's code, and that text which is
 * not a number throws NumberFormatException.
 */
package fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class ConvertTest {
	@Test
	public void base64RoundTripsEveryPaddingLength () {
		// Byte lengths 0 through 6 cover each remainder modulo 3, so each padding case; the last
		// string is non-ASCII and encodes to 6 UTF-8 bytes.
		for (String text : new String[] { "", "f", "fo", "foo", "foob", "fooba", "foobar", "\u00ff\u00fe\u0080" }) {
			byte[] bytes = text.getBytes (StandardCharsets.UTF_8);
			String encoded = Convert.toBase64String (bytes);
			assertEquals (Base64.getEncoder ().encodeToString (bytes), encoded);
			assertArrayEquals (bytes, Convert.fromBase64String (encoded));
		}
	}

	@Test
	public void integralConversions () {
		assertEquals (255, Convert.toInt32 ("ff", 16));
		// The char overload returns the character's code, 65 for 'A'.
		assertEquals (65, Convert.toInt32 ('A'));
	}

	@Test (expected = NumberFormatException.class)
	public void nonNumberIsRefused () {
		Convert.toInt32 ("zz", 10);
	}
}
