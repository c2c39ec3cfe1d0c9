package fm.websync.subscribers;

import fm.websync.BaseSuccessArgs;
import fm.websync.SubscribedClient;

/** 
 * Arguments for the callback run when another client subscribes to a channel.
 */
public class ClientSubscribeArgs extends BaseSuccessArgs
{
	private String channel;
	private SubscribedClient subscribedClient;

	/**
	 * The fields are set only here and are private with no setters, so the args never change after
	 * construction.
	 */
	public ClientSubscribeArgs(String channel, SubscribedClient subscribedClient)
	{
		this.channel = channel;
		this.subscribedClient = subscribedClient;
	}

	/** 
	 * Gets the channel the client subscribed to.
	 * @return @type{String}
	 */
	public String getChannel()
	{
		return this.channel;
	}

	/** 
	 * Gets the client that subscribed, with its bound records.
	 * @return @type{SubscribedClient}
	 */
	public SubscribedClient getSubscribedClient()
	{
		return this.subscribedClient;
	}
}
