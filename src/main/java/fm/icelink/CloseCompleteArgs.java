/*
 * Carries the link, the close reason and an exception to the close complete callback as plain
 * get/set pairs. Each field is null until set.
 */
package fm.icelink;

/** Passed to the close complete callback. */
public class CloseCompleteArgs extends fm.Dynamic {
	private Link _link;
	private String _reason;
	private Exception _exception;

	public Link getLink () { return _link; }
	public void setLink (Link value) { _link = value; }
	public String getReason () { return _reason; }
	public void setReason (String value) { _reason = value; }
	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }

	public CloseCompleteArgs () {
	}
}
