package fm.websync.subscribers;

import fm.Serializable;
import fm.websync.SubscribedClient;

/** 
 * A class that represents a recent change in the list of a channel's subscribers.
 */
public class SubscriberChange extends Serializable
{
	private SubscribedClient client;
	private SubscriberChangeType type;

	/* Construction */

	/** 
	 * Converts a JSON-encoded <see cref="SubscriberChange"/> into an object.
	 * @param json The JSON text to parse.
	 * @return @type{SubscriberChange}
	 */
	public static SubscriberChange fromJson(String json) throws Exception
	{
		// Parsing goes through the same fast deserializer used for incoming subscriber changes.
		return SubscriberSerializer.parseSubscriberChange(json);
	}

	/* Public */

	/** 
	 * Gets the client that has changed its list of subscriptions.
	 * @return @type{SubscribedClient}
	 */
	public SubscribedClient getClient()
	{
		return this.client;
	}

	public SubscriberChangeType getType()
	{
		return this.type;
	}

	/** 
	 * Sets the client that has changed its list of subscriptions.
	 * @param value @type{SubscribedClient}
	 */
	public void setClient(SubscribedClient value)
	{
		// Every setter marks the object dirty before assigning the field.
		super.setIsDirty(true);
		this.client = value;
	}

	public void setType(SubscriberChangeType value)
	{
		super.setIsDirty(true);
		this.type = value;
	}

	/* Extras */

	/** 
	 * Converts the <see cref="SubscriberChange"/> to its JSON representation.
	 * @return A <c>string</c>.
	 */
	public String toJson()
	{
		// Both toJson forms go through SubscriberSerializer, so the JSON shape is defined in one
		// place.
		return SubscriberChange.toJson(this);
	}

	/** 
	 * Converts a <see cref="SubscriberChange"/> to JSON.
	 * @param change @type{SubscriberChange}
	 * @return The JSON text.
	 */
	public static String toJson(SubscriberChange change)
	{
		return SubscriberSerializer.serializeSubscriberChange(change);
	}
}
