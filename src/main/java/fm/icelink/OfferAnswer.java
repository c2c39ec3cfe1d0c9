package fm.icelink;

/**
 * A session description as it is signalled: the SDP text, whether it is an offer or an answer,
 * and the tie-breaker that settles competing offers.
 */
public class OfferAnswer {
	private String _sdpMessage;
	/**
	 * False marks an answer.
	 */
	private boolean _isOffer;
	private String _tieBreaker;

	public String getSdpMessage () { return _sdpMessage; }
	public void setSdpMessage (String value) { _sdpMessage = value; }
	public boolean getIsOffer () { return _isOffer; }
	public void setIsOffer (boolean value) { _isOffer = value; }
	/**
	 * Null until set. The value travels with the description so both sides compare the same one.
	 */
	public String getTieBreaker () { return _tieBreaker; }
	public void setTieBreaker (String value) { _tieBreaker = value; }

	public OfferAnswer () {
	}

	/**
	 * Declared to throw, so callers must handle JSON that does not deserialize.
	 */
	public static OfferAnswer fromJson (String json) throws Exception {
		return Serializer.deserializeOfferAnswer (json);
	}

	public static String toJson (OfferAnswer offerAnswer) {
		return Serializer.serializeOfferAnswer (offerAnswer);
	}

	public String toJson () {
		return toJson (this);
	}
}
