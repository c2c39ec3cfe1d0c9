package fm.icelink;

/** The progress of a component's SCTP association setup. */
enum ICESctpInitializationState {
	/**
	 * Finished and Failed are the two end states.
	 */
	Inactive,
	Running,
	Finished,
	Failed
}
