package fm.icelink;

/** Passed to the create complete callback, after success or failure. */
public class CreateCompleteArgs extends fm.Dynamic {
	/**
	 * Only the link is given here; the offer or the error comes in the success or failure
	 * arguments.
	 */
	private Link _link;

	public Link getLink () { return _link; }
	public void setLink (Link value) { _link = value; }

	public CreateCompleteArgs () {
	}
}
