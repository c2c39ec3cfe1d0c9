package fm.icelink;

/** Handed to a signal provider to send a local candidate to a peer. */
public class SendCandidateArgs extends fm.Dynamic {
	private Candidate _candidate;
	private String _peerId;
	/**
	 * State of the caller that travels with the peer id; this class never reads it.
	 */
	private Object _peerState;

	public Candidate getCandidate () { return _candidate; }
	public void setCandidate (Candidate value) { _candidate = value; }
	public String getPeerId () { return _peerId; }
	public void setPeerId (String value) { _peerId = value; }
	public Object getPeerState () { return _peerState; }
	public void setPeerState (Object value) { _peerState = value; }

	public SendCandidateArgs () {
	}
}
