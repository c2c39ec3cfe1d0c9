package fm.icelink.websync;

import fm.websync.Record;

import java.util.HashMap;

/**
 * A remote peer in a conference: its instance ID, which is its user ID in the conference channel
 * and names its instance channel, and the records its client bound.
 */
public class PeerClient {
    /**
     * Also the last segment of the peer's instance channel: the conference channel, "/", then this
     * ID.
     */
    private String _instanceId;
    /**
     * The map is kept as given, not copied, so its owner's later changes show through here.
     */
    private HashMap<String, Record> _boundRecords;

    public PeerClient(String instanceId, HashMap<String, Record> boundRecords) {
        setInstanceId(instanceId);
        setBoundRecords(boundRecords);
    }

    public String getInstanceId() {
        return _instanceId;
    }

    public void setInstanceId(String value) {
        _instanceId = value;
    }

    public HashMap<String, Record> getBoundRecords() {
        return _boundRecords;
    }

    public void setBoundRecords(HashMap<String, Record> value) {
        _boundRecords = value;
    }
}
