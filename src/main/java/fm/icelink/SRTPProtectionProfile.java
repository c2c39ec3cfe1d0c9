package fm.icelink;

/**
 * The SRTP protection profiles that DTLS negotiates through the use_srtp extension (RFC 5764),
 * by their registered values.
 */
public class SRTPProtectionProfile
{

	/**
	 * The two-byte values use_srtp carries; the four profiles pair with the four SDPCryptoSuite
	 * names.
	 */
	public static int getSRTP_AES128_CM_HMAC_SHA1_80()
	{
		return 0x0001;
	}

	public static int getSRTP_AES128_CM_HMAC_SHA1_32()
	{
		return 0x0002;
	}

	public static int getSRTP_NULL_HMAC_SHA1_80()
	{
		return 0x0005;
	}

	public static int getSRTP_NULL_HMAC_SHA1_32()
	{
		return 0x0006;
	}

}
