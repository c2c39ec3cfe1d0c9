/*
 * Checks Crypto's SHA-1 and Base64 helpers, reading digests back as hex through BitAssistant. Bad
 * Base64 input is expected to come back as null or false, not as an exception.
 */
package fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CryptoTest {
	@Test
	public void sha1OfUtf8Text () {
		assertEquals ("a9993e364706816aba3e25717850c26c9cd0d89d", BitAssistant.getHexString (Crypto.sha1Hash ("abc")));
		// A non-ASCII character, so the expected digest fixes which byte encoding the text is
		// hashed in.
		assertEquals ("bf15be717ac1b080b4f1c456692825891ff5073d", BitAssistant.getHexString (Crypto.sha1Hash ("\u00e9")));
	}

	@Test
	public void base64RoundTripAndStrictDecoding () {
		byte[] data = { 0, -1, 'a', 'b' };
		String encoded = Crypto.base64Encode (data);
		assertEquals ("AP9hYg==", encoded);
		assertArrayEquals (data, Crypto.base64Decode (encoded));
		// Seven characters is not a multiple of four, so the padding is incomplete.
		assertNull (Crypto.base64Decode ("AP9hYg="));
		assertNull (Crypto.base64Decode ("AP9h*g=="));
		assertNull (Crypto.base64Decode (null));

		Holder<byte[]> result = new Holder<byte[]> (null);
		assertFalse (Crypto.tryBase64Decode ("abc", result));
		assertNull (result.getValue ());
		assertTrue (Crypto.tryBase64Decode ("YWJj", result));
		assertArrayEquals ("abc".getBytes (), result.getValue ());
	}
}
