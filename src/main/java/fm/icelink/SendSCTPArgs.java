package fm.icelink;

/**
 * Arguments for sending a message over the SCTP association of a stream: the stream, the SCTP
 * stream (channel) to send it on, the message, and the callbacks run once the peer has acknowledged
 * it or the send has failed.
 */
public class SendSCTPArgs extends fm.Dynamic {
	private Stream _stream;
	/**
	 * The SCTP stream number within the association that the message goes out on.
	 */
	private int _channelIndex;
	private SCTPMessage _message;
	private fm.SingleAction<SendSCTPSuccessArgs> _onSuccess;
	private fm.SingleAction<SendSCTPFailureArgs> _onFailure;

	public Stream getStream () { return _stream; }
	public void setStream (Stream value) { _stream = value; }
	public int getChannelIndex () { return _channelIndex; }
	public void setChannelIndex (int value) { _channelIndex = value; }
	public SCTPMessage getMessage () { return _message; }
	public void setMessage (SCTPMessage value) { _message = value; }
	public fm.SingleAction<SendSCTPSuccessArgs> getOnSuccess () { return _onSuccess; }
	public void setOnSuccess (fm.SingleAction<SendSCTPSuccessArgs> value) { _onSuccess = value; }
	public fm.SingleAction<SendSCTPFailureArgs> getOnFailure () { return _onFailure; }
	public void setOnFailure (fm.SingleAction<SendSCTPFailureArgs> value) { _onFailure = value; }

	public SendSCTPArgs (Stream stream, int channelIndex, SCTPMessage message) {
		setStream (stream);
		setChannelIndex (channelIndex);
		setMessage (message);
	}

	/** Runs the success callback, if any, with these arguments' dynamic values. */
	void raiseSuccess (Conference conference, Link link) {
		// The callback is read once into a local, so a concurrent setOnSuccess cannot change it
		// between the null check and the call.
		fm.SingleAction<SendSCTPSuccessArgs> callback = _onSuccess;
		if (callback != null) {
			SendSCTPSuccessArgs args = new SendSCTPSuccessArgs ();
			args.setConference (conference);
			args.setLink (link);
			// The sender's dynamic values reach the callback, so callers can carry their own state
			// through the send.
			args.setDynamicProperties (getDynamicProperties ());
			callback.invoke (args);
		}
	}

	/** Runs the failure callback, if any, with the exception and these arguments' dynamic values. */
	void raiseFailure (Conference conference, Link link, Exception exception) {
		// The callback is read once into a local, for the same reason as in raiseSuccess.
		fm.SingleAction<SendSCTPFailureArgs> callback = _onFailure;
		if (callback != null) {
			SendSCTPFailureArgs args = new SendSCTPFailureArgs ();
			args.setConference (conference);
			args.setLink (link);
			args.setException (exception);
			args.setDynamicProperties (getDynamicProperties ());
			callback.invoke (args);
		} else {
			// With no failure callback the error would otherwise be lost, so it is logged. A
			// missing success callback is simply skipped.
			fm.Log.error ("Could not send SCTP message.", exception);
		}
	}
}
