/*
 * Serializer calls this once per JSON property while it parses subscribed clients. It stores the
 * property's client list in the map under the channel name and drops any exception.
 */
package fm.websync.subscribers;

import fm.DeserializeCallback;
import fm.websync.SubscribedClient;

import java.util.HashMap;

/** 
 * @exclude
 */
final class SubscribedClientDeserializeCallback extends DeserializeCallback
{
	public void invoke(Object target, String name, String value)
	{
		putSubscribedClient((HashMap<String, SubscribedClient[]>)target, name, value);
	}

	public void putSubscribedClient(HashMap<String, SubscribedClient[]> clients, String channel, String clientListJson)
	{
		try
		{
			SubscriberSerializer.putSubscribedClient(clients, channel, clientListJson);
		}
		catch (Exception ignore)
		{
		}
	}
}
