package fm.icelink;

/** Passed to the success callback of an SCTP send, once the peer has acknowledged the whole message. */
public class SendSCTPSuccessArgs extends BaseLinkArgs {
	/**
	 * Carries only the conference, the link and the send's dynamic values.
	 */
	public SendSCTPSuccessArgs () {
	}
}
