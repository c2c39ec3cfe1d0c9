package fm.websync.subscribers;

import fm.websync.BaseSuccessArgs;
import fm.websync.SubscribedClient;

/** 
 * Arguments for the callback run when another client unsubscribes from a channel.
 */
public class ClientUnsubscribeArgs extends BaseSuccessArgs
{
	private String channel;
	private SubscribedClient unsubscribedClient;

	/**
	 * The fields are set only here and are private with no setters, so these args never change
	 * after construction.
	 */
	public ClientUnsubscribeArgs(String channel, SubscribedClient unsubscribedClient)
	{
		this.channel = channel;
		this.unsubscribedClient = unsubscribedClient;
	}

	/** 
	 * Gets the channel the client unsubscribed from.
	 * @return @type{String}
	 */
	public String getChannel()
	{
		return this.channel;
	}

	/** 
	 * Gets the client that unsubscribed, with its bound records.
	 * @return @type{SubscribedClient}
	 */
	public SubscribedClient getUnsubscribedClient()
	{
		return this.unsubscribedClient;
	}
}
