package fm.icelink;

/** Passed once creating an offer or answer is over. */
class ICECreateCompleteArgs extends fm.Dynamic {
	/**
	 * This carries no data; it only marks that creation ended.
	 */
	public ICECreateCompleteArgs () {
	}
}
