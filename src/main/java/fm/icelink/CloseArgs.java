package fm.icelink;

/** Arguments for closing a link, with the reason given to the peer and the callback run once it is closed. */
public class CloseArgs extends fm.Dynamic {
	private String _reason;
	/**
	 * A callback cannot be carried in JSON, so fromJson leaves this null; set it after reading.
	 */
	private fm.SingleAction<CloseCompleteArgs> _onComplete;

	public String getReason () { return _reason; }
	public void setReason (String value) { _reason = value; }
	public fm.SingleAction<CloseCompleteArgs> getOnComplete () { return _onComplete; }
	public void setOnComplete (fm.SingleAction<CloseCompleteArgs> value) { _onComplete = value; }

	public CloseArgs () {
	}
	public CloseArgs (String reason) {
		setReason (reason);
	}

	/** Reads the arguments from JSON; only the fields that JSON can carry are set. */
	public static CloseArgs fromJson (String json) throws Exception { return Serializer.deserializeCloseArgs (json); }
}
