/*
 * Serializer uses this to create a blank SubscriberChange that it then fills while parsing JSON;
 * the result stays null if creation throws.
 */
package fm.websync.subscribers;

import fm.EmptyFunction;

/** 
 * Creates empty <see cref="SubscriberChange"/> instances for deserialization.
 * @exclude
 */
final class SubscriberChangeFactory extends EmptyFunction
{
	public Object invoke()
	{
		return createSubscriberChange();
	}

	public SubscriberChange createSubscriberChange()
	{
		SubscriberChange change = null;

		try
		{
			change = SubscriberSerializer.newSubscriberChange();
		}
		catch (Exception ignore)
		{
		}

		return change;
	}
}
