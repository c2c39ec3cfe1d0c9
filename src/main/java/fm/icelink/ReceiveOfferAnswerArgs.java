package fm.icelink;

/** Raised by a signal provider when an offer or answer arrives from a peer. */
public class ReceiveOfferAnswerArgs extends fm.Dynamic {
	private OfferAnswer _offerAnswer;
	private String _peerId;
	/**
	 * Held as Object, so a receiver casts it to whatever type was supplied with it.
	 */
	private Object _peerState;

	public OfferAnswer getOfferAnswer () { return _offerAnswer; }
	public void setOfferAnswer (OfferAnswer value) { _offerAnswer = value; }
	public String getPeerId () { return _peerId; }
	public void setPeerId (String value) { _peerId = value; }
	public Object getPeerState () { return _peerState; }
	public void setPeerState (Object value) { _peerState = value; }

	public ReceiveOfferAnswerArgs () {
	}
}
