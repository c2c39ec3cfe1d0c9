/*
 * Passes the client's unsubscribe-request event to SubscribeArgsExtensions.onUnsubscribeRequest,
 * casting the untyped arguments and swallowing any exception it throws.
 */
package fm.websync.subscribers;

import fm.DoubleAction;
import fm.websync.Client;
import fm.websync.ClientUnsubscribeRequestArgs;

/** 
 * @exclude
 */
final class ClientUnsubscribeRequestAction extends DoubleAction
{
	public void invoke(Object client, Object args)
	{
		handleUnsubscribeRequest((Client)client, (ClientUnsubscribeRequestArgs)args);
	}

	public void handleUnsubscribeRequest(Client client, ClientUnsubscribeRequestArgs args)
	{
		try
		{
			SubscribeArgsExtensions.onUnsubscribeRequest(client, args);
		}
		catch (Exception ignore)
		{
		}
	}
}
