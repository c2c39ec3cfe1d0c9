package fm.icelink;

/** Raised when a link has a local offer or answer to signal to its peer. */
public class LinkOfferAnswerArgs extends BaseLinkArgs {
	/**
	 * The offer or answer to send; null until set.
	 */
	private OfferAnswer _offerAnswer;

	public OfferAnswer getOfferAnswer () { return _offerAnswer; }
	public void setOfferAnswer (OfferAnswer value) { _offerAnswer = value; }

	public LinkOfferAnswerArgs () {
	}
}
