/*
 * Serializer calls this to write a SubscriberChange into a name-to-JSON map. Any exception, such
 * as an unknown change type, is swallowed.
 */
package fm.websync.subscribers;

import fm.SerializeCallback;

import java.util.HashMap;

/** 
 * @exclude
 */
final class SubscriberChangeSerializeCallback extends SerializeCallback
{
	public void invoke(Object obj, HashMap target)
	{
		writeSubscriberChange((SubscriberChange)obj, target);
	}

	public void writeSubscriberChange(SubscriberChange change, HashMap<String, String> target)
	{
		try
		{
			SubscriberSerializer.writeSubscriberChange(change, target);
		}
		catch (Exception ignore)
		{
		}
	}
}
