package fm.icelink;

/** Carries the created offer or answer. */
class ICECreateSuccessArgs extends fm.Dynamic {
	private OfferAnswer _offerAnswer;

	public OfferAnswer getOfferAnswer () { return _offerAnswer; }
	public void setOfferAnswer (OfferAnswer value) { _offerAnswer = value; }

	/**
	 * The offer or answer stays null until set after construction.
	 */
	public ICECreateSuccessArgs () {
	}
}
