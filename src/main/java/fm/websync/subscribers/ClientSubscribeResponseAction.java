/*
 * Passes the client's subscribe-response event to SubscribeArgsExtensions.onSubscribeResponse,
 * casting the untyped arguments and swallowing any exception it throws.
 */
package fm.websync.subscribers;

import fm.DoubleAction;
import fm.websync.Client;
import fm.websync.ClientSubscribeResponseArgs;

/** 
 * @exclude
 */
final class ClientSubscribeResponseAction extends DoubleAction
{
	public void invoke(Object client, Object args)
	{
		handleSubscribeResponse((Client)client, (ClientSubscribeResponseArgs)args);
	}

	public void handleSubscribeResponse(Client client, ClientSubscribeResponseArgs args)
	{
		try
		{
			SubscribeArgsExtensions.onSubscribeResponse(client, args);
		}
		catch (Exception ignore)
		{
		}
	}
}
