/*
 * Passes the client's subscribe-request event to SubscribeArgsExtensions.onSubscribeRequest,
 * casting the untyped arguments and swallowing any exception it throws.
 */
package fm.websync.subscribers;

import fm.DoubleAction;
import fm.websync.Client;
import fm.websync.ClientSubscribeRequestArgs;

/** 
 * @exclude
 */
final class ClientSubscribeRequestAction extends DoubleAction
{
	public void invoke(Object client, Object args)
	{
		handleSubscribeRequest((Client)client, (ClientSubscribeRequestArgs)args);
	}

	public void handleSubscribeRequest(Client client, ClientSubscribeRequestArgs args)
	{
		try
		{
			SubscribeArgsExtensions.onSubscribeRequest(client, args);
		}
		catch (Exception ignore)
		{
		}
	}
}
