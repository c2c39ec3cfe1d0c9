package fm.websync;

import fm.HashMapExtensions;
import fm.Holder;
import fm.NullableGuid;
import fm.Serializable;

import java.util.HashMap;

/**
 * Represents a client that sent a notification.
 */
public class NotifyingClient extends Serializable {

    /**
     * Bound records are keyed by property name and may be null when set through the setter or
     * constructor.
     */
    private HashMap<String, Record> boundRecords;

    /**
     * Starts as an empty NullableGuid rather than null, so getClientId().getHasValue() works on a
     * new instance.
     */
    private NullableGuid clientId = new NullableGuid();

    /**
     * Initializes a new instance.
     */
    public NotifyingClient() {
        // Starts with an empty map so record lookups find nothing instead of skipping the map.
        this.setBoundRecords(new HashMap());
    }

    /**
     * Initializes a new instance.
     * 
     * @param clientId The client ID.
     * @param boundRecords The bound records.
     */
    public NotifyingClient(NullableGuid clientId, HashMap<String, Record> boundRecords) {
        // The passed map is stored as given. Null is accepted, and the lookup method then always
        // returns null.
        this.setClientId(clientId);
        this.setBoundRecords(boundRecords);
    }

    /**
     * Converts a NotifyingClient from JSON.
     * 
     * @param json The JSON string to be converted.
     * @return The deserialized NotifyingClient.
     */
    public static NotifyingClient fromJson(String json) throws Exception {
        return BayeuxCodec.deserializeNotifyingClient(json);
    }

    public HashMap<String, Record> getBoundRecords() {
        return boundRecords;
    }

    /**
     * Returns null when there is no map or the property name is absent. Otherwise it returns the
     * record's value as JSON.
     */
    public String getBoundRecordValueJson(String propertyName) {
        String local = null;
        if (getBoundRecords() != null) {
            Holder<Record> record = new Holder<Record>(null);
            boolean found = HashMapExtensions.tryGetValue(getBoundRecords(), propertyName, record);
            local = !found ? null : record.getValue().getValueJson();
        }
        return local;
    }

    public NullableGuid getClientId() {
        return clientId;
    }

    public void setBoundRecords(HashMap<String, Record> value) {
        this.boundRecords = value;
    }

    public void setClientId(NullableGuid value) {
        this.clientId = value;
    }

    public String toJson() {
        return toJson(this);
    }

    /**
     * Converts another instance to serialized JSON.
     * 
     * @param other The NotifyingClient to convert.
     * @return The serialized JSON result.
     */
    public static String toJson(NotifyingClient other) {
        return BayeuxCodec.serializeNotifyingClient(other);
    }
}
