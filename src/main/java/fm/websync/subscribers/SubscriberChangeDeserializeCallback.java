package fm.websync.subscribers;

import fm.DeserializeCallback;

/** 
 * Sets each field of a <see cref="SubscriberChange"/> as it is read.
 * @exclude
 */
final class SubscriberChangeDeserializeCallback extends DeserializeCallback
{
	public void invoke(Object target, String name, String value)
	{
		// The cast is outside the try, so a target that is not a SubscriberChange throws
		// ClassCastException.
		setChangeField((SubscriberChange)target, name, value);
	}

	public void setChangeField(SubscriberChange change, String name, String value)
	{
		// Every exception is swallowed, so a field that fails to set never reaches the caller.
		try
		{
			SubscriberSerializer.setChangeField(change, name, value);
		}
		catch (Exception ignore)
		{
		}
	}
}
