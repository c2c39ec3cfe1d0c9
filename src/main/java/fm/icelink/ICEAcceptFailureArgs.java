package fm.icelink;

/** Carries the offer or answer that could not be accepted and why. */
class ICEAcceptFailureArgs extends fm.Dynamic {
	private OfferAnswer _offerAnswer;
	private Exception _exception;

	public OfferAnswer getOfferAnswer () { return _offerAnswer; }
	public void setOfferAnswer (OfferAnswer value) { _offerAnswer = value; }
	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }

	/**
	 * Both fields start null and are filled through setters by whoever creates this.
	 */
	public ICEAcceptFailureArgs () {
	}
}
