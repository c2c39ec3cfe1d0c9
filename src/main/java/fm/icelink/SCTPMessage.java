package fm.icelink;

/**
 * A user message carried by SCTP: the payload, its payload protocol identifier (PPID) and whether
 * it may be delivered out of order.
 */
public class SCTPMessage
{
	private byte[] _payload;
	/**
	 * A long holds the full unsigned 32-bit range without going negative.
	 */
	private long _payloadType;
	private boolean _unordered;

	/**
	 * The payload type starts at 0 and delivery starts ordered until the setters change them.
	 */
	public SCTPMessage (byte[] payload)
	{
		setPayload (payload);
	}

	public byte[] getPayload ()
	{
		return _payload;
	}

	public void setPayload (byte[] value)
	{
		_payload = value;
	}

	/** The payload protocol identifier, an unsigned 32-bit value. */
	public long getPayloadType ()
	{
		return _payloadType;
	}

	public void setPayloadType (long value)
	{
		_payloadType = value;
	}

	public boolean getUnordered ()
	{
		return _unordered;
	}

	public void setUnordered (boolean value)
	{
		_unordered = value;
	}
}
