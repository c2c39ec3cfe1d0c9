package fm.icelink;

/** Passed when a TURN allocation was refreshed. */
class ICERefreshSuccessArgs extends fm.Dynamic {
	/**
	 * Carries no data; the call itself reports success.
	 */
	public ICERefreshSuccessArgs () {
	}
}
