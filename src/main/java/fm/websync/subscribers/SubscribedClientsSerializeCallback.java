/*
 * Serializer calls this with the channel-to-clients map and a target map, and it fills the target
 * with one JSON client list per channel, discarding any exception.
 */
package fm.websync.subscribers;

import fm.SerializeCallback;
import fm.websync.SubscribedClient;

import java.util.HashMap;

/** 
 * @exclude
 */
final class SubscribedClientsSerializeCallback extends SerializeCallback
{
	public void invoke(Object obj, HashMap target)
	{
		writeSubscribedClients((HashMap<String, SubscribedClient[]>)obj, target);

	}

	public void writeSubscribedClients(HashMap<String, SubscribedClient[]> clients, HashMap<String, String> target)
	{
		try
		{
			SubscriberSerializer.writeSubscribedClients(clients, target);
		}
		catch (Exception ignore)
		{
		}
	}
}
