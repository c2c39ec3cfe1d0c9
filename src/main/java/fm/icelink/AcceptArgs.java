package fm.icelink;

/** Arguments for accepting the remote offer or answer, with the callbacks that report the outcome. */
public class AcceptArgs extends fm.Dynamic {
	private OfferAnswer _offerAnswer;
	/**
	 * The constructor sets none of the callbacks; each stays null until set.
	 */
	private fm.SingleAction<AcceptSuccessArgs> _onSuccess;
	private fm.SingleAction<AcceptFailureArgs> _onFailure;
	private fm.SingleAction<AcceptCompleteArgs> _onComplete;

	public OfferAnswer getOfferAnswer () { return _offerAnswer; }
	public void setOfferAnswer (OfferAnswer value) { _offerAnswer = value; }
	public fm.SingleAction<AcceptSuccessArgs> getOnSuccess () { return _onSuccess; }
	public void setOnSuccess (fm.SingleAction<AcceptSuccessArgs> value) { _onSuccess = value; }
	public fm.SingleAction<AcceptFailureArgs> getOnFailure () { return _onFailure; }
	public void setOnFailure (fm.SingleAction<AcceptFailureArgs> value) { _onFailure = value; }
	public fm.SingleAction<AcceptCompleteArgs> getOnComplete () { return _onComplete; }
	public void setOnComplete (fm.SingleAction<AcceptCompleteArgs> value) { _onComplete = value; }

	/**
	 * Only the offer or answer is needed up front. Callbacks are set afterwards.
	 */
	public AcceptArgs (OfferAnswer offerAnswer) {
		setOfferAnswer (offerAnswer);
	}

	/** Reads the arguments from JSON; only the fields that JSON can carry are set. */
	public static AcceptArgs fromJson (String json) throws Exception { return Serializer.deserializeAcceptArgs (json); }
}
