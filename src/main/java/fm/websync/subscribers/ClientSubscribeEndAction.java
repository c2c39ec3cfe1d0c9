/*
 * Passes the client's subscribe-end event to SubscribeArgsExtensions.onSubscribeEnd, casting the
 * untyped arguments and swallowing any exception it throws.
 */
package fm.websync.subscribers;

import fm.DoubleAction;
import fm.websync.Client;
import fm.websync.ClientSubscribeEndArgs;

/** 
 * @exclude
 */
final class ClientSubscribeEndAction extends DoubleAction
{
	public void invoke(Object client, Object args)
	{
		handleSubscribeEnd((Client)client, (ClientSubscribeEndArgs)args);
	}

	public void handleSubscribeEnd(Client client, ClientSubscribeEndArgs args)
	{
		try
		{
			SubscribeArgsExtensions.onSubscribeEnd(client, args);
		}
		catch (Exception ignore)
		{
		}
	}
}
