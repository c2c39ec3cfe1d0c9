package fm.icelink;

/** Carries the accepted offer or answer and the media streams it set up. */
class ICEAcceptSuccessArgs extends fm.Dynamic {
	private OfferAnswer _offerAnswer;
	/**
	 * The array is stored and returned as given, with no copy, so holders share it.
	 */
	private ICEMediaStream[] _mediaStreams;

	public OfferAnswer getOfferAnswer () { return _offerAnswer; }
	public void setOfferAnswer (OfferAnswer value) { _offerAnswer = value; }
	public ICEMediaStream[] getMediaStreams () { return _mediaStreams; }
	public void setMediaStreams (ICEMediaStream[] value) { _mediaStreams = value; }

	public ICEAcceptSuccessArgs () {
	}
}
