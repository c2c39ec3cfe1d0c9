package fm.icelink;

/** The ICE role of an agent: the controlling agent nominates the candidate pairs. */
enum ICEAgentRole {
	/**
	 * There are exactly two roles; an agent that is not controlling is controlled.
	 */
	Controlling,
	Controlled
}
