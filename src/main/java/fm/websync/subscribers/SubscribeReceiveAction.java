package fm.websync.subscribers;

import fm.SingleAction;
import fm.websync.SubscribeReceiveArgs;

/** 
 * @exclude
 */
final class SubscribeReceiveAction extends SingleAction
{
	/**
	 * Receives messages on a "/fm/subscribers" twin channel and hands them to
	 * SubscribeArgsExtensions.handleSubscriberChange, swallowing any parse or dispatch exception.
	 */
	public void invoke(Object receiveArgs)
	{
		receiveSubscriberChange((SubscribeReceiveArgs)receiveArgs);
	}

	public void receiveSubscriberChange(SubscribeReceiveArgs receiveArgs)
	{
		try
		{
			SubscribeArgsExtensions.handleSubscriberChange(receiveArgs);
		}
		catch (Exception ignore)
		{
		}
	}
}
