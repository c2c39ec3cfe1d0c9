/*
 * Converts subscriber data to and from JSON through the generic Serializer, which calls back into
 * the static methods here by way of the factory and callback classes. Parsing a channel-to-clients
 * map creates the map with SubscribedClientsFactory and fills it one channel at a time with
 * putSubscribedClient. Writing a map goes through writeSubscribedClients. A SubscriberChange is
 * created with SubscriberChangeFactory and written with writeSubscriberChange, and its type
 * travels as the JSON string "subscribe" or "unsubscribe".
 */
package fm.websync.subscribers;

import fm.HashMapExtensions;
import fm.Serializer;
import fm.websync.SubscribedClient;

import java.util.HashMap;

class SubscriberSerializer
{
	static HashMap<String, SubscribedClient[]> newSubscribedClients()
	{
		return new HashMap<String, SubscribedClient[]>();
	}

	static SubscriberChange newSubscriberChange()
	{
		return new SubscriberChange();
	}

	public static HashMap<String, SubscribedClient[]> parseSubscribedClients(String json) throws Exception
	{
		return Serializer.deserializeObject(json, new SubscribedClientsFactory(), new SubscribedClientDeserializeCallback());
	}

	static void putSubscribedClient(HashMap<String, SubscribedClient[]> clients, String key, String value) throws Exception
	{
		SubscribedClient[] clientList = SubscribedClient.fromJsonMultiple(value);
		// A duplicate channel name replaces the list stored earlier.
		HashMapExtensions.getItem(clients).put(key, clientList);
	}

	public static SubscriberChange parseSubscriberChange(String json) throws Exception
	{
		return Serializer.deserializeObjectFast(json, new SubscriberChangeFactory(), new SubscriberChangeDeserializeCallback());
	}

	static void setChangeField(SubscriberChange change, String name, String field) throws Exception
	{
		if (name != null)
		{
			// name is already known to be non-null here, so only the equals test runs; property
			// names other than "client" and "type" are ignored.
			if ((name == null ? name == "client" : name.equals("client")))
			{
				change.setClient(SubscribedClient.fromJson(field));
			} 
			else if ((name == null ? name == "type" : name.equals("type")))
			{
				change.setType(parseChangeType(field));
			}
		}
	}

	public static SubscriberChangeType parseChangeType(String json) throws Exception
	{
		SubscriberChangeType type;

		// Deserialize.
		String typeString = Serializer.deserializeString(json);

		// Any text other than these two words throws, so a message with an unknown type fails to
		// parse.
		if (typeString.equals("subscribe"))
		{
			type = SubscriberChangeType.Subscribe;
		} 
		else if (typeString.equals("unsubscribe"))
		{
			type = SubscriberChangeType.Unsubscribe;
		} 
		else
		{
			throw new Exception("Unknown subscriber change type.");
		}

		return type;
	}

	/* Serialization */

	public static String serializeSubscribedClients(HashMap<String, SubscribedClient[]> clients)
	{
		return Serializer.serializeObject(clients, new SubscribedClientsSerializeCallback());
	}

	static void writeSubscribedClients(HashMap<String, SubscribedClient[]> clients, HashMap<String, String> target)
	{
		for (String channel : HashMapExtensions.getKeys(clients))
		{
			SubscribedClient[] clientList = HashMapExtensions.getItem(clients).get(channel);
			String clientListJson = SubscribedClient.toJsonMultiple(clientList);
			HashMapExtensions.getItem(target).put(channel, clientListJson);
		}
	}

	public static String serializeSubscriberChange(SubscriberChange change)
	{
		return Serializer.serializeObjectFast(change, new SubscriberChangeSerializeCallback());
	}

	static void writeSubscriberChange(SubscriberChange change, HashMap<String, String> target) throws Exception
	{
		// A null client is left out of the JSON, but the type is always written, and a null type
		// makes serializeChangeType throw.
		if (change.getClient() != null)
		{
			HashMapExtensions.getItem(target).put("client", SubscribedClient.toJson(change.getClient()));
		}
		HashMapExtensions.getItem(target).put("type", serializeChangeType(change.getType()));
	}

	public static String serializeChangeType(SubscriberChangeType type) throws Exception
	{
		String typeString;

		// Mirrors parseChangeType, so a written type reads back as the same enum value.
		if (type == SubscriberChangeType.Subscribe)
		{
			typeString = "subscribe";
		} 
		else if (type == SubscriberChangeType.Unsubscribe)
		{
			typeString = "unsubscribe";
		} 
		else
		{
			throw new Exception("Unknown subscriber change type.");
		}

		// Serialization.
		return Serializer.serializeString(typeString);
	}
}
