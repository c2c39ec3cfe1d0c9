package fm.websync.subscribers;

import fm.websync.Extensible;
import fm.websync.SubscribedClient;

import java.util.HashMap;

/** 
 * Contains members common to the subscribers extension.
 */
public abstract class Base
{
	/** 
	 * The prefix for channels used to communicate subscriber changes.
	 * @name SubscribersChannelPrefix
	 * @exclude
	 */
	public static String _subscribersChannelPrefix = "/fm/subscribers";

	/** 
	 * The subscriber list extension name.
	 * @name SubscribersExtensionName
	 * @exclude
	 */
	public static String _subscribersExtensionName = "fm.subscribers";

	/** 
	 * Gets the subscribed clients stored in the extensions of the given object.
	 * @param server The object carrying the extension.
	 * @return @type{HashMap}
	 * @name GetSubscribedClients
	 * @static
	 * @exclude
	 */
	public static HashMap<String, SubscribedClient[]> getSubscribedClients(Extensible server) throws Exception
	{
		// The key is the literal "fm.subscribers", which equals _subscribersExtensionName only
		// while that static field keeps its initial value.
		String extensionValue = server.getExtensionValueJson("fm.subscribers");
		HashMap<String, SubscribedClient[]> clients = SubscriberSerializer.parseSubscribedClients(extensionValue);

		// A null parse result becomes an exception, so callers never receive null from this
		// method.
		if (clients == null)
		{
			throw new Exception("Subscribed clients could not be parsed.");
		}

		return clients;
	}

	/** 
	 * Stores the subscribed clients in the extensions of the given object.
	 * @param request The object carrying the extension.
	 * @param clients The clients.
	 * @name SetSubscribedClients
	 * @static
	 * @exclude
	 */
	public static void setSubscribedClients(Extensible request, HashMap<String, SubscribedClient[]> clients) throws Exception
	{
		// Writes under the same literal key that getSubscribedClients reads, so the two stay
		// paired.
		request.setExtensionValueJson("fm.subscribers", SubscriberSerializer.serializeSubscribedClients(clients));
	}
}
