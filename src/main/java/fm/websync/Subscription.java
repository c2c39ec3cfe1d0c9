package fm.websync;

import fm.Dynamic;
import fm.Global;
import fm.StringExtensions;

/** 
 A subscription by a client to a channel with a tag.
*/
public class Subscription extends Dynamic {


    private String channel;


    private String tag;


	/** 
	 Duplicates this Subscription preserving its properties.
	*/
	public Subscription duplicate() throws Exception {
        // getTag never returns null, so the copy always has a non-null tag.
        return new Subscription(getChannel(), getTag());
    }


	/** 
	 Tests equality between the input and this.  If the input is null,
	 false is returned.
	*/
	@Override
	public boolean equals(Object value) {
        Subscription sub = Global.tryCast(value, Subscription.class);

        // Null or a non-Subscription yields false. Otherwise two subscriptions are equal when
        // channel and tag match, and a null tag compares as empty.
        return (sub == null) ? (sub == this): (sub == this || (getChannel().equals(sub.getChannel()) && getTag().equals(sub.getTag())));
    }


	/** 
	 Deserializes a Subscription from json.
	*/
	public static Subscription fromJson(String value) throws Exception {
        return BayeuxCodec.deserializeSubscription(value);
    }


	/** 
	 Deserializes a set of subscriptions from json.
	*/
	public static Subscription[] fromJsonMultiple(String value) throws Exception {
        return BayeuxCodec.deserializeSubscriptions(value);
    }


	/** 
	 Gets the subscription channel.
	*/
	public String getChannel() {
        return channel;
    }


	/** 
	 Gets the arbitrary tag associated with the subscription,
	 or an empty string if none is set.
	*/
	public String getTag() {
        return (tag != null) ? tag: StringExtensions.empty;
    }


	/** 
	 Generates a hash-code from the channel and tag.
	*/
	@Override
	public int hashCode() {
        // Example: channel "a" (hash 97) and tag "b" (hash 98) give (391 + 97) * 23 + 98 = 11322.
        // Int arithmetic wraps on overflow.
        int hashCode = 0x187 + getChannel().hashCode();

        hashCode = getTag() != null ? (hashCode * 0x17 + getTag().hashCode()): hashCode;

        return hashCode;
    }


	/** 
	 Sets the subscription channel.  Must not be null.
	*/
	public void setChannel(String value) throws Exception {
        // Rejecting null lets equals and hashCode call methods on the channel without checking it
        // first.
        if (value == null) {
            throw new Exception("channel cannot be null.");
        }

        channel = value;
        // Each setter marks the object dirty, even when the value is unchanged.
        super.setIsDirty(true);
    }


	/** 
	 Sets the arbitrary tag associated with the subscription.
	 <p/>
	 This value can be null but will never be null when returned by Tag.
	*/
	public void setTag(String value) {
        // Storing null as empty makes equals and hashCode treat a null tag and an empty tag alike.
        tag = (value == null) ? StringExtensions.empty: value;
        super.setIsDirty(true);
    }


	/** 
	 Constructs a Subscription from its channel.
	*/
	public Subscription(String channel) throws Exception {
        setChannel(channel);
    }


	/** 
	 Constructs a Subscription from its channel and tag.
	*/
	public Subscription(String channel, String tag) throws Exception {
        setChannel(channel);
        setTag(tag);
    }


	/** 
	 Serializes this Subscription to json.
	*/
	public String toJson() {
        return toJson(this);
    }


	/** 
	 Serializes a Subscription to json.
	*/
	public static String toJson(Subscription value) {
        return BayeuxCodec.serializeSubscription(value);
    }


	/** 
	 Serializes a set of subscriptions to json.
	*/
	public static String toJsonMultiple(Subscription[] value) {
        return BayeuxCodec.serializeSubscriptions(value);
    }
}
