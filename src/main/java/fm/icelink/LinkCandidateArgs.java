package fm.icelink;

/** Raised when a link has a local candidate to signal to its peer. */
public class LinkCandidateArgs extends BaseLinkArgs {
	/**
	 * The candidate to signal; null until set.
	 */
	private Candidate _candidate;

	public Candidate getCandidate () { return _candidate; }
	public void setCandidate (Candidate value) { _candidate = value; }

	public LinkCandidateArgs () {
	}
}
