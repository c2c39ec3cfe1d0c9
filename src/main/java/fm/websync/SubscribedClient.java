package fm.websync;

import fm.Guid;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Serializable;

import java.util.HashMap;

/** 
 Information about a ClientId which is subscribed.
 <p/>
 Maps a ClientId with a dictionary of BoundRecords, keyed by record key.
*/
public class SubscribedClient extends Serializable {


    private HashMap<String, Record> boundRecords;


    private Guid clientId;


	/** 
	 Deserializes a SubscribedClient from json.
	*/
	public static SubscribedClient fromJson(String value) throws Exception {
        return BayeuxCodec.deserializeSubscribedClient(value);
    }


	/** 
	 Deserializes multiple SubscribedClient from json.
	*/
	public static SubscribedClient[] fromJsonMultiple(String value) throws Exception {
        return BayeuxCodec.deserializeSubscribedClients(value);
    }


	/** 
	 Gets the dictionary of BoundRecords, indexed by key.
	*/
	public HashMap<String, Record> getBoundRecords() {
        return boundRecords;
    }


	/** 
	 Return the value for the key, or null
	 if the key does not exist.
	*/
	public String getBoundRecordValueJson(String key) {
        // Null means either there is no record map or the key has no entry. Callers cannot tell
        // these two cases apart.
        String streamValue = null;

        if (getBoundRecords() != null) {
            Holder<Record> outRecord = new Holder<Record>(null);
            Record record;
            boolean success = HashMapExtensions.tryGetValue(getBoundRecords(), key, outRecord);
            record = outRecord.getValue();
            // Only a found entry is read. A missing key falls through to the null return.
            if (success) {
                return record.getValueJson();
            }
        }

        return streamValue;
    }


	/** 
	 Returns the subscribed ClientId.
	*/
	public Guid getClientId() {
        return clientId;
    }


	/** 
	 Sets the dictionary of BoundRecords, indexed by key.
	*/
	public void setBoundRecords(HashMap<String, Record> value) {
        // The given map itself is stored, not a copy, so later changes by the caller show through
        // getBoundRecords.
        boundRecords = value;
    }


	/** 
	 Sets the subscribed ClientId.
	*/
	public void setClientId(Guid value) {
        clientId = value;
    }


	/** 
	 Constructs a SubscribedClient.
	*/
	public SubscribedClient(Guid clientId, HashMap<String, Record> boundRecords) {
        // ClientId and map are stored as given, and null is accepted for either.
        setClientId(clientId);
        setBoundRecords(boundRecords);
    }


	/**
	 * Starts with an empty map so that lookups have something to search. ClientId stays null until
	 * it is set.
	 */
	public SubscribedClient() {
        setBoundRecords(new HashMap<String, Record>());
    }


	/** 
	 Serializes a SubscribedClient to json.
	*/
	public static String toJson(SubscribedClient value) {
        return BayeuxCodec.serializeSubscribedClient(value);
    }


	/** 
	 Serializes this subscribed client to json.
	*/
	public String toJson() {
        return toJson(this);
    }


	/** 
	 Serializes multiple SubscribedClient to json.
	*/
	public static String toJsonMultiple(SubscribedClient[] value) {
        return BayeuxCodec.serializeSubscribedClients(value);
    }
}
