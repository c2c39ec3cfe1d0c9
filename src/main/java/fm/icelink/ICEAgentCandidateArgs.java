package fm.icelink;

/** Raised by an ICE agent with a local candidate to signal. */
class ICEAgentCandidateArgs extends fm.Dynamic {
	private Candidate _candidate;

	public Candidate getCandidate () { return _candidate; }
	public void setCandidate (Candidate value) { _candidate = value; }

	/**
	 * The candidate stays null until set after construction.
	 */
	public ICEAgentCandidateArgs () {
	}
}
