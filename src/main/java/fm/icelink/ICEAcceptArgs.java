/*
 * Bundles the remote offer or answer to accept with success, failure and completion callbacks,
 * each typed to its own argument class; the constructor sets only the offer or answer, so every
 * callback stays null until its setter is called.
 */
package fm.icelink;

/** Arguments for accepting the remote offer or answer in an ICE agent. */
class ICEAcceptArgs extends fm.Dynamic {
	private OfferAnswer _offerAnswer;
	private fm.SingleAction<ICEAcceptSuccessArgs> _onSuccess;
	private fm.SingleAction<ICEAcceptFailureArgs> _onFailure;
	private fm.SingleAction<ICEAcceptCompleteArgs> _onComplete;

	public OfferAnswer getOfferAnswer () { return _offerAnswer; }
	public void setOfferAnswer (OfferAnswer value) { _offerAnswer = value; }
	public fm.SingleAction<ICEAcceptSuccessArgs> getOnSuccess () { return _onSuccess; }
	public void setOnSuccess (fm.SingleAction<ICEAcceptSuccessArgs> value) { _onSuccess = value; }
	public fm.SingleAction<ICEAcceptFailureArgs> getOnFailure () { return _onFailure; }
	public void setOnFailure (fm.SingleAction<ICEAcceptFailureArgs> value) { _onFailure = value; }
	public fm.SingleAction<ICEAcceptCompleteArgs> getOnComplete () { return _onComplete; }
	public void setOnComplete (fm.SingleAction<ICEAcceptCompleteArgs> value) { _onComplete = value; }

	/**
	 * Stores the value as given; null is not checked here.
	 */
	public ICEAcceptArgs (OfferAnswer offerAnswer) {
		setOfferAnswer (offerAnswer);
	}
}
