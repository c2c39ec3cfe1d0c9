/*
 * Holds a TURN channel number and converts it to and from the four-byte CHANNEL-NUMBER value.
 */
package fm.icelink;

import fm.BitAssistant;

/**
 * CHANNEL-NUMBER (RFC 5766 14.1): a TURN channel number, then two reserved bytes.
 */
class STUNChannelNumberAttribute extends STUNAttribute {
	private int _channelNumber;

	public int getChannelNumber () {
		return _channelNumber;
	}

	public void setChannelNumber (int value) {
		_channelNumber = value;
	}

	public STUNChannelNumberAttribute (int channelNumber) {
		setChannelNumber (channelNumber);
	}

	public static STUNChannelNumberAttribute fromValueBytes (byte[] valueBytes) {
		return new STUNChannelNumberAttribute (BitAssistant.toIntegerFromShortNetwork (valueBytes, 0));
	}

	@Override
	byte[] getValueBytes () {
		// Writes the number's low 16 bits high byte first, then the two zero reserved bytes, so
		// 0x4001 gives 40 01 00 00.
		return new byte[] { (byte)(_channelNumber >> 8), (byte)_channelNumber, 0, 0 };
	}

	@Override
	public String toString () {
		return "CHANNEL-NUMBER " + _channelNumber;
	}
}
