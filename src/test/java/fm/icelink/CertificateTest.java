/*
 * Checks the certificate code against the JDK. A generated certificate must parse and verify with
 * its own key through the JDK's X.509 reader and come back byte for byte through
 * X509Certificate.parseBytes. The DER encoders and decoders must keep the length, INTEGER, OID and
 * UTCTime rules.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import fm.BitAssistant;
import fm.IntegerHolder;

public class CertificateTest {
	private static String commonName (X509Certificate certificate) {
		// Reads the common name from the subject's first name entry, which is expected to be a
		// UTF8String.
		return ((ASN1Utf8String) certificate.getSubject ()[0].getAttribute (X501AttributeType.getCommonName ()).getValue ()).getValue ();
	}

	@Test
	public void generatedCertificateIsDerThatParsesBackWithItsFingerprint () throws Exception {
		Certificate certificate = Certificate.generateCertificate ();
		X509Certificate x509 = certificate.toX509 ();
		byte[] der = x509.getBytes ();

		// The JDK reads the same DER and checks the self-signature.
		java.security.cert.X509Certificate jdk = (java.security.cert.X509Certificate) CertificateFactory.getInstance ("X.509").generateCertificate (new ByteArrayInputStream (der));
		jdk.verify (jdk.getPublicKey ());

		X509Certificate parsed = X509Certificate.parseBytes (der);
		assertEquals ("CN=" + commonName (x509), jdk.getSubjectX500Principal ().getName ());
		assertEquals (commonName (x509), commonName (parsed));
		assertEquals (jdk.getNotBefore (), parsed.getNotBefore ());
		assertEquals (jdk.getNotAfter (), parsed.getNotAfter ());
		assertArrayEquals (jdk.getPublicKey ().getEncoded (), parsed.getSubjectPublicKeyInfo ());
		// Re-encoding what was parsed yields the same bytes, so parsing and encoding agree.
		assertArrayEquals (der, parsed.getBytes ());

		byte[] sha256 = MessageDigest.getInstance ("SHA-256").digest (der);
		// The expected fingerprint is the SHA-256 of the DER as uppercase hex pairs; the regex
		// adds a colon after each pair except the last.
		assertEquals (BitAssistant.getHexString (sha256).replaceAll ("(..)(?!$)", "$1:").toUpperCase (), x509.getSha256FingerprintString ());

		// A clone keeps the certificate that it was made with when the original is regenerated.
		Certificate clone = certificate.clone ();
		certificate.regenerate ();
		assertEquals (x509.getSha256FingerprintString (), clone.toX509 ().getSha256FingerprintString ());
		assertNotEquals (x509.getSha256FingerprintString (), certificate.toX509 ().getSha256FingerprintString ());
	}

	@Test
	public void derRules () {
		// OID arcs in base 128, INTEGER with a sign octet, long-form length.
		assertEquals ("06092a864886f70d01010b", BitAssistant.getHexString (new ASN1ObjectIdentifier (new long[] { 1, 2, 840, 113549, 1, 1, 11 }).getBytes ()));
		// 128 is 0x80, whose top bit would read as negative, so a zero octet goes in front of it.
		assertEquals ("02020080", BitAssistant.getHexString (new ASN1Integer (BigInteger.valueOf (128)).getBytes ()));
		byte[] longText = new ASN1Utf8String (new String (new char[200]).replace ('\0', 'a')).getBytes ();
		// 200 is over 127, so the length takes the long form: 0x81 for one length octet, then
		// 0xc8.
		assertEquals ("0c81c8", BitAssistant.getHexString (longText, 0, 3));

		IntegerHolder read = new IntegerHolder (0);
		ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) ASN1Any.parseBytes (BitAssistant.getHexBytes ("06092a864886f70d01010b"), 0, read);
		assertArrayEquals (new long[] { 1, 2, 840, 113549, 1, 1, 11 }, oid.getValue ());
		assertEquals (11, read.getValue ());
		assertEquals (200, ((ASN1Utf8String) ASN1Any.parseBytes (longText, 0, read)).getValue ().length ());
		// The read count is header plus content: 3 + 200 = 203, just as the OID's was 2 + 9 = 11.
		assertEquals (203, read.getValue ());

		// A truncated value is refused, and so is a SEQUENCE holding one.
		assertNull (ASN1Any.parseBytes (Arrays.copyOf (longText, 100), 0, read));
		assertEquals (0, read.getValue ());
		// The second INTEGER's header promises three content octets that are not there.
		assertNull (ASN1Sequence.parseContents (BitAssistant.getHexBytes ("0201050203")));

		// UTCTime years: 50-99 are the 1900s, 00-49 the 2000s.
		assertEquals (new Date (-631152000000L), ASN1Any.deserializeTimestamp ("500101000000Z"));
		assertEquals ("491231235959", ASN1Any.serializeTimestamp (ASN1Any.deserializeTimestamp ("491231235959Z"), 2, 2, 2, 2, 2, 2));
		// Two year digits give 49 back and four give 2049, so 49 was read into the 2000s.
		assertEquals ("20491231235959", ASN1Any.serializeTimestamp (ASN1Any.deserializeTimestamp ("491231235959Z"), 4, 2, 2, 2, 2, 2));
	}
}
