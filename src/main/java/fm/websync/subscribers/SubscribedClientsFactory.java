/*
 * Serializer uses this to create the empty channel-to-clients map before it parses JSON into it;
 * the result stays null if creation throws.
 */
package fm.websync.subscribers;

import fm.EmptyFunction;
import fm.websync.SubscribedClient;

import java.util.HashMap;

/** 
 * @exclude
 */
final class SubscribedClientsFactory extends EmptyFunction
{
	public Object invoke()
	{
		return createSubscribedClients();
	}

	public HashMap<String, SubscribedClient[]> createSubscribedClients()
	{
		HashMap<String, SubscribedClient[]> clients = null;

		try
		{
			clients = SubscriberSerializer.newSubscribedClients();
		}
		catch (Exception ignore)
		{
		}

		return clients;
	}
}
