package fm.icelink;

/**
 * The content types of DTLS records (RFC 6347, as TLS gives them).
 */
class DTLSContentType
{
	/**
	 * These are the TLS record content types, which DTLS keeps unchanged.
	 */
	public static int getChangeCipherSpec ()
	{
		return 20;
	}

	public static int getHandshake ()
	{
		return 22;
	}
}
