/*
 * Carries the link and the exception that made creation fail to the failure callback, through
 * get/set pairs that start null.
 */
package fm.icelink;

/** Passed to the create failure callback. */
public class CreateFailureArgs extends fm.Dynamic {
	private Link _link;
	private Exception _exception;

	public Link getLink () { return _link; }
	public void setLink (Link value) { _link = value; }
	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }

	public CreateFailureArgs () {
	}
}
