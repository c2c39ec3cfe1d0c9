package fm.icelink;

/**
 * USE-CANDIDATE (RFC 5245 19.1): the controlling agent nominates the pair of this check. It has no value.
 */
class STUNUseCandidateAttribute extends STUNAttribute {
	public STUNUseCandidateAttribute () {
	}

	/**
	 * Any value bytes are ignored, because the attribute means the same by its presence alone.
	 */
	public static STUNUseCandidateAttribute fromValueBytes (byte[] valueBytes) {
		return new STUNUseCandidateAttribute ();
	}

	@Override
	byte[] getValueBytes () {
		return new byte[0];
	}

	@Override
	public String toString () {
		return "USE-CANDIDATE";
	}
}
