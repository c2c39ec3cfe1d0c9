package fm.icelink;

/** Passed to the failure callback of an SCTP send, with what went wrong. */
public class SendSCTPFailureArgs extends BaseLinkArgs {
	/**
	 * The cause of the failed send, as passed to raiseFailure.
	 */
	private Exception _exception;

	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }

	public SendSCTPFailureArgs () {
	}
}
