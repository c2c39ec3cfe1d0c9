package fm.icelink;

/** Passed once accepting an offer or answer is over. */
class ICEAcceptCompleteArgs extends fm.Dynamic {
	private OfferAnswer _offerAnswer;

	public OfferAnswer getOfferAnswer () { return _offerAnswer; }
	public void setOfferAnswer (OfferAnswer value) { _offerAnswer = value; }

	/**
	 * The offer or answer stays null until set after construction.
	 */
	public ICEAcceptCompleteArgs () {
	}
}
