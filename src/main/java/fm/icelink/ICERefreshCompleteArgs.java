package fm.icelink;

/** Passed once a TURN refresh is over. */
class ICERefreshCompleteArgs extends fm.Dynamic {
	/**
	 * Carries no data; only its being passed matters.
	 */
	public ICERefreshCompleteArgs () {
	}
}
