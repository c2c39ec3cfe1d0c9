package fm.icelink;

/** Raised with a newly gathered local candidate. */
class ICELocalCandidateArgs extends fm.Dynamic {
	private ICECandidate _candidate;

	public ICECandidate getCandidate () { return _candidate; }
	public void setCandidate (ICECandidate value) { _candidate = value; }

	/**
	 * The candidate stays null until setCandidate.
	 */
	public ICELocalCandidateArgs () {
	}
}
