package fm.icelink;

/**
 * Base of the SCTP chunks other than DATA; the subclasses set _chunkType and write their own
 * bytes (type, flags, length and value, without the padding).
 */
abstract class SCTPControlChunk
{
	/**
	 * Package-private with no setter: subclass constructors assign it, and it reads 0 (DATA) until
	 * they do.
	 */
	int _chunkType;
	private boolean _canBundleWithDataAndSACKChunks;
	/**
	 * Defaults to false, and every shown subclass sets it to false explicitly.
	 */
	private boolean _unrecognized;

	public int getType ()
	{
		return _chunkType;
	}

	/** Whether DATA and SACK chunks may travel in the same packet as this chunk. */
	public boolean getCanBundleWithDataAndSACKChunks ()
	{
		return _canBundleWithDataAndSACKChunks;
	}

	public void setCanBundleWithDataAndSACKChunks (boolean value)
	{
		_canBundleWithDataAndSACKChunks = value;
	}

	public boolean getUnrecognized ()
	{
		return _unrecognized;
	}

	public void setUnrecognized (boolean value)
	{
		_unrecognized = value;
	}

	public abstract byte[] getBytes ();

	protected SCTPControlChunk ()
	{
	}
}
