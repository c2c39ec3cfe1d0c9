package fm.icelink;

/** Raised by a signal provider when a candidate arrives from a peer. */
public class ReceiveCandidateArgs extends fm.Dynamic {
	private Candidate _candidate;
	/**
	 * Names the peer the candidate came from, so it can be matched to its connection.
	 */
	private String _peerId;

	public Candidate getCandidate () { return _candidate; }
	public void setCandidate (Candidate value) { _candidate = value; }
	public String getPeerId () { return _peerId; }
	public void setPeerId (String value) { _peerId = value; }

	public ReceiveCandidateArgs () {
	}
}
