package fm.icelink;

/** The life cycle of an ICE agent. */
enum ICEAgentState {
	/**
	 * Reordering the constants changes their ordinal values and compareTo results.
	 */
	Inactive,
	Running,
	Completing,
	Completed,
	Failed
}
