/*
 * Holds the link, the offer or answer and the exception as plain fields with getters and setters
 * and no checks. Each field stays null until it is set.
 */
package fm.icelink;

/** Passed to the accept failure callback. */
public class AcceptFailureArgs extends fm.Dynamic {
	private Link _link;
	private OfferAnswer _offerAnswer;
	private Exception _exception;

	public Link getLink () { return _link; }
	public void setLink (Link value) { _link = value; }
	public OfferAnswer getOfferAnswer () { return _offerAnswer; }
	public void setOfferAnswer (OfferAnswer value) { _offerAnswer = value; }
	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }

	public AcceptFailureArgs () {
	}
}
