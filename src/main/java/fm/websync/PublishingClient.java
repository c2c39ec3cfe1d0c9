package fm.websync;

import fm.NullableGuid;
import fm.Serializable;

import java.util.HashMap;

/**
 * The client that published a message: its id and its bound records, keyed by record key.
 */
public class PublishingClient extends Serializable {
	/**
	 * Both fields start as new objects, not null, so the getters give non-null values until a
	 * setter stores null.
	 */
	private HashMap<String, Record> boundRecords = new HashMap<String, Record>();
	private NullableGuid clientId = new NullableGuid();

	/** Converts a PublishingClient from JSON; JSON null gives null. */
	public static PublishingClient fromJson(String json) throws Exception {
		return BayeuxCodec.deserializePublishingClient(json);
	}

	public HashMap<String, Record> getBoundRecords() {
		return boundRecords;
	}

	public NullableGuid getClientId() {
		return clientId;
	}

	/**
	 * Stores the caller's map itself, so later changes to it show through.
	 */
	public void setBoundRecords(HashMap<String, Record> value) {
		boundRecords = value;
	}

	public void setClientId(NullableGuid value) {
		clientId = value;
	}
}
