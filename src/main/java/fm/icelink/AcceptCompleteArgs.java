package fm.icelink;

/** Passed to the accept complete callback, after success or failure. */
public class AcceptCompleteArgs extends fm.Dynamic {
	/**
	 * Both stay null until they are set.
	 */
	private Link _link;
	private OfferAnswer _offerAnswer;

	public Link getLink () { return _link; }
	public void setLink (Link value) { _link = value; }
	public OfferAnswer getOfferAnswer () { return _offerAnswer; }
	public void setOfferAnswer (OfferAnswer value) { _offerAnswer = value; }

	public AcceptCompleteArgs () {
	}
}
