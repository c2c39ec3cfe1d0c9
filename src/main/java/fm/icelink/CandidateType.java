package fm.icelink;

/** The kind of a signalled candidate: a private (host) address, a public (reflexive) address, or a relay (TURN) address. */
public enum CandidateType {
	/**
	 * Anything not marked relay or reflexive falls here. See Candidate.getType.
	 */
	Private,
	Public,
	Relay
}
