/*
 * Base class for SCTP error causes, which expose a cause code and their own serialization. The
 * static parseBytes reads the two-byte code and hands the remaining bytes to the matching subclass
 * parser, which reports how many bytes it consumed.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.IntegerHolder;

abstract class SCTPErrorCause
{
	/**
	 * Package-private and set by each subclass constructor, for example 10 for a cookie received
	 * while shutting down.
	 */
	int _causeCode;
	public int getCauseCode()
	{
		return _causeCode;
	}

	public abstract byte[] getBytes();

	public static SCTPErrorCause parseBytes(byte[] causeBytesWithExtraBytes, int actualLength, IntegerHolder totalBytesTaken)
	{
		SCTPErrorCause errorCause = null;

		byte[] causeBytes;
		int causeCode;

		try {
			// actualLength acts as a start offset: with a 12-byte input and actualLength 8,
			// causeBytes holds the last 4 bytes. An offset past the array end makes a negative
			// size and throws, which ends in the catch below.
			causeBytes = new byte[ArrayExtensions.getLength(causeBytesWithExtraBytes) - actualLength];
			BitAssistant.copy(causeBytesWithExtraBytes, actualLength, causeBytes, 0, ArrayExtensions.getLength(causeBytes));

			causeCode = BitAssistant.toIntegerFromShortNetwork(causeBytes, 0);
		}
		catch (Exception ex) {
			// Any failure while copying or reading the code returns null and reports zero bytes
			// taken.
			totalBytesTaken.setValue(0);
			return errorCause;
		}

		// Codes 1 to 13 each go to their own parser, which sets totalBytesTaken.
		if (causeCode == 1) {
			errorCause = SCTPInvalidStreamIdentifier.parseBytes(causeBytes,totalBytesTaken);
		} else if (causeCode == 2) {
			errorCause = SCTPMissingMandatoryParameter.parseBytes(causeBytes, totalBytesTaken);
		} else if (causeCode == 3) {
			errorCause = SCTPStaleCookieError.parseBytes(causeBytes, totalBytesTaken);
		} else if (causeCode == 4) {
			errorCause = SCTPOutOfResource.parseBytes(causeBytes, totalBytesTaken);
		} else if (causeCode == 5) {
			errorCause = SCTPUnresolvableAddress.parseBytes(causeBytes, totalBytesTaken);
		} else if (causeCode == 6) {
			errorCause = SCTPUnrecognizedChunkType.parseBytes(causeBytes, totalBytesTaken);
		} else if (causeCode == 7) {
			errorCause = SCTPInvalidMandatoryParameter.parseBytes(causeBytes, totalBytesTaken);
		} else if (causeCode == 8) {
			errorCause = SCTPUnrecognizedParameters.parseBytes(causeBytes, totalBytesTaken);
		} else if (causeCode == 9) {
			errorCause = SCTPNoUserData.parseBytes(causeBytes, totalBytesTaken);
		} else if (causeCode == 10) {
			errorCause = SCTPCookieReceivedWhileShuttingDown.parseBytes(causeBytes, totalBytesTaken);
		} else if (causeCode == 11) {
			errorCause = SCTPRestartOfAnAssociationWithNewAddresses.parseBytes(causeBytes, totalBytesTaken);
		} else if (causeCode == 12) {
			errorCause = SCTPUserInitiatedAbort.parseBytes(causeBytes, totalBytesTaken);
		} else if (causeCode == 13) {
			errorCause = SCTPProtocolViolation.parseBytes(causeBytes, totalBytesTaken);
		} else {
			// An unknown cause code also returns null with zero bytes taken, so callers cannot
			// tell it apart from a read failure.
			totalBytesTaken.setValue(0);
		}

		return errorCause;
	}

	protected SCTPErrorCause()
	{
	}
}
