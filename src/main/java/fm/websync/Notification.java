package fm.websync;

import fm.ArrayExtensions;
import fm.Guid;
import fm.NullableGuid;
import fm.Serializer;

/**
 * Represents a notification sent to a client.
 */
public class Notification extends BaseMessage {

    /**
     * Converts a Notification from JSON.
     * 
     * @param json The JSON string to be converted.
     * @return The deserialized Notification.
     */
    public static Notification fromJson(String json) throws Exception {
        return BayeuxCodec.deserializeNotification(json);
    }

    /**
     * Parses a JSON array into notifications, the multi-item counterpart of fromJson.
     */
    public static Notification[] fromJsonMultiple(String json) throws Exception {
        return BayeuxCodec.deserializeNotifications(json);
    }

    /**
     * Copies a Message into a new Notification. A null message gives null, not an empty
     * notification.
     */
    public static Notification fromMessage(Message message) throws Exception {
        Notification local = null;
        if (message != null) {
            local = new Notification();
            // The client ID is kept in the "fm.notify" extension, so setting it writes that
            // extension.
            local.setClientId(message.getNotifyClientId().getValue());
            local.setSuccessful(message.getSuccessful());
            local.setError(message.getError());
            local.setTimestamp(message.getTimestamp());
            local.setDataJson(message.getDataJson());
            local.setExtensions(message.getExtensions());
        }
        return local;
    }

    /**
     * Converts element by element. A null array gives null, and null elements stay null in the
     * result, which has the same length.
     */
    public static Notification[] fromMessages(Message[] messages) throws Exception {
        Notification[] localArray = null;
        if (messages != null) {
            localArray = new Notification[ArrayExtensions.getLength(messages)];
            for (int i = 0; i < ArrayExtensions.getLength(messages); i++) {
                localArray[i] = fromMessage(messages[i]);
            }
        }
        return localArray;
    }

    /**
     * Reads the client ID back from the "fm.notify" extension. When no value is stored, Guid.empty
     * is returned rather than null.
     */
    public fm.Guid getClientId() throws Exception {
        NullableGuid nullableValue = Serializer.deserializeGuid(super.getExtensionValueJson("fm.notify"));
        return nullableValue.getHasValue() ? nullableValue.getValue() : Guid.empty;
    }

    /**
     * The tag is kept as a JSON string in the "fm.tag" extension.
     */
    public String getTag() throws Exception {
        return Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
    }

    public Notification() {
    }

    /**
     * Initializes a new instance.
     * 
     * @param clientId The client ID to send to.
     */
    public Notification(fm.Guid clientId) throws Exception {
        this.setClientId(clientId);
    }

    /**
     * Initializes a new instance.
     * 
     * @param clientId The client ID to send to.
     * @param dataJson The JSON data.
     */
    public Notification(fm.Guid clientId, String dataJson) throws Exception {
        this(clientId, dataJson, null);
    }

    /**
     * Initializes a new instance.
     * 
     * @param clientId The client ID to send to.
     * @param dataJson The JSON data.
     * @param tag The tag for the message.
     */
    public Notification(fm.Guid clientId, String dataJson, String tag) throws Exception {
        this.setClientId(clientId);
        super.setDataJson(dataJson);
        this.setTag(tag);
    }

    /**
     * Initializes a new instance.
     * 
     * @param clientId The client ID to send to.
     * @param dataBytes The binary data.
     */
    public Notification(fm.Guid clientId, byte[] dataBytes) throws Exception {
        this(clientId, dataBytes, null);
    }

    /**
     * Initializes a new instance.
     * 
     * @param clientId The client ID to send to.
     * @param dataBytes The binary data.
     * @param tag The tag for the message.
     */
    public Notification(fm.Guid clientId, byte[] dataBytes, String tag) throws Exception {
        this.setClientId(clientId);
        super.setDataBytes(dataBytes);
        this.setTag(tag);
    }

    /**
     * Wraps the value in a NullableGuid, serializes it into "fm.notify" and then flags the message
     * as dirty.
     */
    public void setClientId(fm.Guid value) throws Exception {
        super.setExtensionValueJson("fm.notify", Serializer.serializeGuid(new NullableGuid(value)), false);
        super.setIsDirty(true);
    }

    /**
     * Stores the tag as a serialized JSON string under "fm.tag" and flags the message as dirty.
     */
    public void setTag(String value) throws Exception {
        super.setExtensionValueJson("fm.tag", Serializer.serializeString(value), false);
        super.setIsDirty(true);
    }

    public String toJson() {
        return toJson(this);
    }

    /**
     * Converts another instance to serialized JSON.
     * 
     * @param other The Notification to convert.
     * @return The serialized JSON result.
     */
    public static String toJson(Notification other) {
        return BayeuxCodec.serializeNotification(other);
    }

    public static String toJsonMultiple(Notification[] others) {
        return BayeuxCodec.serializeNotifications(others);
    }

    /**
     * Reverse of fromMessage; null gives null. A notification with no stored client ID carries
     * Guid.empty, not an empty NullableGuid.
     */
    public static Message toMessage(Notification notification) throws Exception {
        Message local = null;
        if (notification != null) {
            local = new Message();
            local.setNotifyClientId(new NullableGuid(notification.getClientId()));
            local.setSuccessful(notification.getSuccessful());
            local.setError(notification.getError());
            local.setTimestamp(notification.getTimestamp());
            local.setDataJson(notification.getDataJson());
            local.setExtensions(notification.getExtensions());
        }
        return local;
    }

    /**
     * Same length as the input, and null elements map to null. A null array gives null.
     */
    public static Message[] toMessages(Notification[] notifications) throws Exception {
        Message[] localArray = null;
        if (notifications != null) {
            localArray = new Message[ArrayExtensions.getLength(notifications)];
            for (int i = 0; i < ArrayExtensions.getLength(notifications); i++) {
                localArray[i] = toMessage(notifications[i]);
            }
        }
        return localArray;
    }
}
