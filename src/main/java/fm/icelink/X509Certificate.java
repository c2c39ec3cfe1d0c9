/*
 * Writes and reads X.509 certificates in DER without a version field. The constructor takes every
 * field except the signature. getTbsBytes gives the bytes to be signed, setSignature stores the
 * result, and getBytes then wraps the TBS, the algorithm and the signature into the full
 * certificate, so setSignature has to come between those two calls. parseBytes runs the same
 * structure backwards by element index and returns null as soon as any piece is missing or has the
 * wrong ASN.1 type. getFingerprintString hashes any DER into the colon-separated hex form.
 */
package fm.icelink;

import fm.Global;
import fm.IntegerHolder;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * An X.509 certificate (RFC 5280, version 1) in DER: serial number, signature algorithm, issuer,
 * validity, subject, public key and signature.
 */
public class X509Certificate
{
	private BigInteger _serialNumber;
	private long[] _signatureAlgorithm;
	private X501RelativeDistinguishedName[] _issuer;
	private Date _notBefore;
	private Date _notAfter;
	private X501RelativeDistinguishedName[] _subject;
	/**
	 * Kept as the parsed ASN.1 sequence and put back unchanged into the TBS, so the key bytes
	 * round-trip exactly.
	 */
	private ASN1Sequence _subjectPublicKeyInfo;
	/**
	 * Not part of the TBS; it stays unset after construction until setSignature is called.
	 */
	private byte[] _signature;

	X509Certificate (BigInteger serialNumber, long[] signatureAlgorithm, X501RelativeDistinguishedName[] issuer, Date notBefore, Date notAfter, X501RelativeDistinguishedName[] subject, ASN1Sequence subjectPublicKeyInfo)
	{
		_serialNumber = serialNumber;
		_signatureAlgorithm = signatureAlgorithm;
		_issuer = issuer;
		_notBefore = notBefore;
		_notAfter = notAfter;
		_subject = subject;
		_subjectPublicKeyInfo = subjectPublicKeyInfo;
	}

	BigInteger getSerialNumber () { return _serialNumber; }
	X501RelativeDistinguishedName[] getIssuer () { return _issuer; }
	X501RelativeDistinguishedName[] getSubject () { return _subject; }
	/** Gets the start of the validity period. */
	public Date getNotBefore () { return _notBefore; }
	/** Gets the end of the validity period. */
	public Date getNotAfter () { return _notAfter; }
	/** Gets the DER SubjectPublicKeyInfo (as java.security.PublicKey.getEncoded gives it). */
	public byte[] getSubjectPublicKeyInfo () { return _subjectPublicKeyInfo.getBytes (); }
	byte[] getSignature () { return _signature; }
	void setSignature (byte[] value) { _signature = value; }

	/**
	 * Gets the DER of the signed part (the TBSCertificate).
	 */
	byte[] getTbsBytes ()
	{
		// Re-encoded from the fields on every call rather than cached.
		return getTbs ().getBytes ();
	}

	private ASN1Sequence getTbs ()
	{
		// parseBytes reads the six elements back by these positions: serial 0, algorithm 1, issuer
		// 2, validity 3, subject 4, key 5. There is no version element, which makes this the
		// version 1 form.
		return new ASN1Sequence (new ASN1Any[] {
			new ASN1Integer (_serialNumber),
			algorithmIdentifier (_signatureAlgorithm),
			name (_issuer),
			new ASN1Sequence (new ASN1Any[] { time (_notBefore), time (_notAfter) }),
			name (_subject),
			_subjectPublicKeyInfo
		});
	}

	/**
	 * Gets the DER of the whole certificate.
	 */
	public byte[] getBytes ()
	{
		// The algorithm identifier is written twice, inside the TBS and after it, both from the
		// same field.
		return new ASN1Sequence (new ASN1Any[] {
			getTbs (),
			algorithmIdentifier (_signatureAlgorithm),
			new ASN1BitString (_signature)
		}).getBytes ();
	}

	/**
	 * Gets the SHA-256 fingerprint of the DER, as a=fingerprint gives it (upper-case hex bytes
	 * separated by colons).
	 */
	public String getSha256FingerprintString ()
	{
		// getBytes includes the signature, so the fingerprint is only final once the signature is
		// set.
		return getFingerprintString ("sha-256", getBytes ());
	}

	/**
	 * Gets the fingerprint of a DER certificate with an SDP hash function name (sha-1, sha-256, ...).
	 */
	static String getFingerprintString (String hashFunction, byte[] der)
	{
		byte[] hash;
		try
		{
			// "sha-256" becomes "SHA-256", a standard MessageDigest name. A name it doesn't know
			// throws, and that lands in the catch, which returns null.
			hash = MessageDigest.getInstance (hashFunction.toUpperCase ()).digest (der);
		}
		catch (Exception ex)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder ();
		for (byte b : hash)
		{
			// A colon goes before every byte except the first; bytes 0x0A and 0xFF give "0A:FF".
			if (sb.length () > 0)
			{
				sb.append (':');
			}
			// Masking stops sign extension, which would print the byte -1 as FFFFFFFF instead of
			// FF.
			sb.append (String.format ("%02X", b & 0xFF));
		}
		return sb.toString ();
	}

	/**
	 * Parses a DER certificate; null if it is not a version 1 certificate in the form written here.
	 */
	public static X509Certificate parseBytes (byte[] der)
	{
		ASN1Sequence certificate = Global.<ASN1Sequence>tryCast (ASN1Any.parseBytes (der, 0, new IntegerHolder (0)), ASN1Sequence.class);
		// Index 1, the outer algorithm identifier, is never read; the algorithm is taken from
		// inside the TBS.
		if (certificate == null || certificate.getValues ().length != 3)
		{
			return null;
		}
		ASN1Sequence tbs = Global.<ASN1Sequence>tryCast (certificate.getValues ()[0], ASN1Sequence.class);
		ASN1BitString signature = Global.<ASN1BitString>tryCast (certificate.getValues ()[2], ASN1BitString.class);
		if (tbs == null || signature == null || tbs.getValues ().length != 6)
		{
			return null;
		}
		ASN1Any[] v = tbs.getValues ();
		ASN1Integer serialNumber = Global.<ASN1Integer>tryCast (v[0], ASN1Integer.class);
		ASN1Sequence algorithm = Global.<ASN1Sequence>tryCast (v[1], ASN1Sequence.class);
		ASN1Sequence validity = Global.<ASN1Sequence>tryCast (v[3], ASN1Sequence.class);
		ASN1Sequence subjectPublicKeyInfo = Global.<ASN1Sequence>tryCast (v[5], ASN1Sequence.class);
		X501RelativeDistinguishedName[] issuer = fromName (v[2]);
		X501RelativeDistinguishedName[] subject = fromName (v[4]);
		// Only the OID at the start of the AlgorithmIdentifier is required; any parameters after
		// it are ignored.
		if (serialNumber == null || algorithm == null || algorithm.getValues ().length == 0 || !(algorithm.getValues ()[0] instanceof ASN1ObjectIdentifier)
			|| validity == null || validity.getValues ().length != 2 || subjectPublicKeyInfo == null || issuer == null || subject == null)
		{
			return null;
		}
		Date notBefore = fromTime (validity.getValues ()[0]);
		Date notAfter = fromTime (validity.getValues ()[1]);
		if (notBefore == null || notAfter == null)
		{
			return null;
		}
		X509Certificate result = new X509Certificate (serialNumber.getValue (), ((ASN1ObjectIdentifier) algorithm.getValues ()[0]).getValue (), issuer, notBefore, notAfter, subject, subjectPublicKeyInfo);
		result.setSignature (signature.getValue ());
		return result;
	}

	private static ASN1Sequence algorithmIdentifier (long[] oid)
	{
		return new ASN1Sequence (new ASN1Any[] { new ASN1ObjectIdentifier (oid) });
	}

	private static ASN1Sequence name (X501RelativeDistinguishedName[] rdns)
	{
		ASN1Any[] values = new ASN1Any[rdns.length];
		for (int i = 0; i < rdns.length; i++)
		{
			values[i] = rdns[i].toAsn1 ();
		}
		return new ASN1Sequence (values);
	}

	private static X501RelativeDistinguishedName[] fromName (ASN1Any any)
	{
		ASN1Sequence sequence = Global.<ASN1Sequence>tryCast (any, ASN1Sequence.class);
		if (sequence == null)
		{
			return null;
		}
		X501RelativeDistinguishedName[] rdns = new X501RelativeDistinguishedName[sequence.getValues ().length];
		for (int i = 0; i < rdns.length; i++)
		{
			rdns[i] = X501RelativeDistinguishedName.fromAsn1 (sequence.getValues ()[i]);
			if (rdns[i] == null)
			{
				// A single RDN that fails to parse fails the whole name, and with it the whole
				// certificate.
				return null;
			}
		}
		return rdns;
	}

	// RFC 5280 4.1.2.5: UTCTime through 2049, GeneralizedTime from 2050.
	private static ASN1Any time (Date date)
	{
		// The year is taken in UTC. For example, 2050-01-01T00:30Z still falls in 2049 in zones
		// west of UTC, but here it counts as 2050 and gets GeneralizedTime.
		Calendar calendar = new GregorianCalendar (TimeZone.getTimeZone ("UTC"));
		calendar.setTime (date);
		return (calendar.get (Calendar.YEAR) < 2050) ? new ASN1UtcTime (date) : new ASN1GeneralizedTime (date);
	}

	private static Date fromTime (ASN1Any any)
	{
		// Either time type is accepted, whatever its year.
		if (any instanceof ASN1UtcTime)
		{
			return ((ASN1UtcTime) any).getValue ();
		}
		if (any instanceof ASN1GeneralizedTime)
		{
			return ((ASN1GeneralizedTime) any).getValue ();
		}
		return null;
	}
}
