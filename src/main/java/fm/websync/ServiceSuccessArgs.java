package fm.websync;

/**
 * Arguments of the callback run when a service call succeeds: the channel and the server's answer.
 */
public class ServiceSuccessArgs extends BaseSuccessArgs {
	/**
	 * These are package-private with no setters, so only code in fm.websync fills them.
	 */
	String channel;
	String dataJson;

	public String getChannel() {
		return channel;
	}

	/** Gets the data the server answered with, as JSON. */
	public String getDataJson() {
		return dataJson;
	}
}
