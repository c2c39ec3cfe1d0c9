package fm.websync;

/**
 * Data published to a channel.
 */
public class Publication extends BaseMessage {
	/**
	 * Holds a single channel, unlike Message, which holds an array.
	 */
	private String channel;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String value) {
		channel = value;
	}
}
