/*
 * Builds and reads the error cause with code 10, which has no body, so it always takes four bytes:
 * the cause code, then a length of 4.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;
import fm.Log;

class SCTPCookieReceivedWhileShuttingDown
	extends SCTPErrorCause
{
	public static byte[] getBytes(SCTPCookieReceivedWhileShuttingDown cookieParameter)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.addRange(BitAssistant.getShortBytesFromIntegerNetwork(cookieParameter._causeCode));
		byteCollection.addRange(BitAssistant.getShortBytesFromIntegerNetwork(4));

		return byteCollection.toArray();
	}

	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static SCTPCookieReceivedWhileShuttingDown parseBytes(byte[] cookieReceivedWhileShuttingDownBytes, IntegerHolder bytesTaken)
	{
		Log.debug("SCTP Error: Cookie received while shutting down.");

		// The input bytes are not inspected; the fixed four-byte size is reported so the caller
		// can step past this cause.
		bytesTaken.setValue(4);
		return new SCTPCookieReceivedWhileShuttingDown();
	}

	public SCTPCookieReceivedWhileShuttingDown()
	{
		super();

		_causeCode = 10;
	}
}
