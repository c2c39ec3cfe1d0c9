/*
 * Builds and reads the COOKIE ECHO chunk: the constructor fixes the type, getBytes writes a 4-byte
 * header and then the cookie, and parseBytes reverses this from a buffer whose first byte starts
 * the chunk.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

/**
 * COOKIE ECHO chunk (RFC 4960, section 3.3.11): returns the state cookie of the INIT ACK as it
 * was received.
 */
class SCTPCookieEchoChunk extends SCTPControlChunk
{
	private byte[] _cookie;

	public static byte[] getBytes (SCTPCookieEchoChunk cookieEchoChunk)
	{
		ByteCollection bytes = new ByteCollection ();
		bytes.add ((byte)cookieEchoChunk.getType ());
		bytes.add ((byte)0);
		// The length counts the 4-byte header plus the cookie, so a 20-byte cookie gives 24; no
		// padding is added.
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (4 + cookieEchoChunk.getCookie ().length));
		bytes.addRange (cookieEchoChunk.getCookie ());
		return bytes.toArray ();
	}

	public byte[] getBytes ()
	{
		return getBytes (this);
	}

	public static SCTPCookieEchoChunk parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		int length = (bytes.length >= 4) ? BitAssistant.toIntegerFromShortNetwork (bytes, 2) : 0;
		// A declared length below the header size or past the buffer's end gives null with
		// bytesTaken 0.
		if (length < 4 || length > bytes.length)
		{
			bytesTaken.setValue (0);
			return null;
		}
		bytesTaken.setValue (length);
		return new SCTPCookieEchoChunk (BitAssistant.subArray (bytes, 4, length - 4));
	}

	public SCTPCookieEchoChunk (byte[] cookie)
	{
		super ();
		_chunkType = SCTPChunkType.getCookieEcho ();
		super.setCanBundleWithDataAndSACKChunks (true);
		super.setUnrecognized (false);
		_cookie = cookie;
	}

	public byte[] getCookie ()
	{
		return _cookie;
	}
}
