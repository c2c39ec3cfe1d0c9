/*
 * Passes the client's unsubscribe-response event to SubscribeArgsExtensions.onUnsubscribeResponse,
 * casting the untyped arguments and swallowing any exception that it throws.
 */
package fm.websync.subscribers;

import fm.DoubleAction;
import fm.websync.Client;
import fm.websync.ClientUnsubscribeResponseArgs;

/** 
 * @exclude
 */
final class ClientUnsubscribeResponseAction extends DoubleAction
{
	public void invoke(Object client, Object args)
	{
		handleUnsubscribeResponse((Client)client, (ClientUnsubscribeResponseArgs)args);
	}

	public void handleUnsubscribeResponse(Client client, ClientUnsubscribeResponseArgs args)
	{
		try
		{
			SubscribeArgsExtensions.onUnsubscribeResponse(client, args);
		}
		catch (Exception ignore)
		{
		}
	}
}
