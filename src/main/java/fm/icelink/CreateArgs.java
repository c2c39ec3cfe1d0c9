package fm.icelink;

/** Arguments for creating an offer or answer, with the callbacks that report the outcome. */
public class CreateArgs extends fm.Dynamic {
	/**
	 * None of these callbacks can come from JSON, so fromJson leaves all three null.
	 */
	private fm.SingleAction<CreateSuccessArgs> _onSuccess;
	private fm.SingleAction<CreateFailureArgs> _onFailure;
	/**
	 * Called after either success or failure, so shared cleanup belongs here rather than in both.
	 */
	private fm.SingleAction<CreateCompleteArgs> _onComplete;

	public fm.SingleAction<CreateSuccessArgs> getOnSuccess () { return _onSuccess; }
	public void setOnSuccess (fm.SingleAction<CreateSuccessArgs> value) { _onSuccess = value; }
	public fm.SingleAction<CreateFailureArgs> getOnFailure () { return _onFailure; }
	public void setOnFailure (fm.SingleAction<CreateFailureArgs> value) { _onFailure = value; }
	public fm.SingleAction<CreateCompleteArgs> getOnComplete () { return _onComplete; }
	public void setOnComplete (fm.SingleAction<CreateCompleteArgs> value) { _onComplete = value; }

	public CreateArgs () {
	}

	/** Reads the arguments from JSON; only the fields that JSON can carry are set. */
	public static CreateArgs fromJson (String json) throws Exception { return Serializer.deserializeCreateArgs (json); }
}
