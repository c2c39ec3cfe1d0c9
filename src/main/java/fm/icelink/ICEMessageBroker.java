package fm.icelink;

/**
 * The base of the message brokers that send and receive STUN messages and data on one candidate's
 * socket. It holds the candidate's local preference, which a check's PRIORITY is made with.
 */
abstract class ICEMessageBroker {
	/**
	 * Zero until set; a check's PRIORITY is made with it.
	 */
	private int _localPreference;

	public int getLocalPreference () {
		return _localPreference;
	}

	public void setLocalPreference (int value) {
		_localPreference = value;
	}
}
