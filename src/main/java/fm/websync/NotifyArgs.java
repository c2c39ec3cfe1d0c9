package fm.websync;

import fm.Crypto;
import fm.Guid;
import fm.Holder;
import fm.NullableGuid;
import fm.Serializer;
import fm.SingleAction;

/**
 * Arguments to send a Message to a client.
 */
public class NotifyArgs extends BaseInputArgs {

    /**
     * These hold one payload in two forms. Each setter clears the other field, and the getters
     * fill in and cache the missing form on demand.
     */
    byte[] dataBytes;

    String dataJson;

    private SingleAction<NotifyCompleteArgs> onComplete;

    private SingleAction<NotifyFailureArgs> onFailure;

    private SingleAction<NotifySuccessArgs> onSuccess;

    public fm.Guid getClientId() throws Exception {
        NullableGuid nullableValue = Serializer.deserializeGuid(super.getExtensionValueJson("fm.notify"));
        return nullableValue.getHasValue() ? nullableValue.getValue() : Guid.empty;
    }

    /**
     * Bytes are decoded lazily from dataJson, which must be a JSON string holding base64. For
     * example, "\"AQI=\"" decodes to {1, 2}.
     */
    public byte[] getDataBytes() throws Exception {
        byte[] dataBytes = this.dataBytes;
        String dataJson = this.dataJson;
        if (dataBytes == null) {
            if (dataJson != null) {
                byte[] dataByteArray;
                dataByteArray = null;
                Holder<byte[]> dataBytesOut = new Holder(dataByteArray);
                boolean dataBytesSuccess = Crypto.tryBase64Decode(Serializer.deserializeString(dataJson), dataBytesOut);
                dataBytes = dataBytesOut.getValue();
                // A payload that is not a base64 string gives null. Null is cached, so later calls
                // try the decode again.
                if (dataBytesSuccess != true) {
                    dataBytes = null;
                }
                this.dataBytes = dataBytes;
            }
        }
        return dataBytes;
    }

    /**
     * Bytes become a JSON string of their base64 form, so {1, 2} gives "\"AQI=\"". The result is
     * cached in dataJson.
     */
    public String getDataJson() {
        String dataJson = this.dataJson;
        byte[] dataBytes = this.dataBytes;
        if (dataJson == null) {
            if (dataBytes != null) {
                dataJson = Serializer.serializeString(Crypto.base64Encode(dataBytes));
                this.dataJson = dataJson;
            }
        }
        return dataJson;
    }

    /**
     * This is also true for JSON data that happens to be a valid base64 string, because it is
     * decided by decoding.
     */
    public boolean getIsBinary() throws Exception {
        return getDataBytes() != null;
    }

    public SingleAction<NotifyCompleteArgs> getOnComplete() {
        return onComplete;
    }

    public SingleAction<NotifyFailureArgs> getOnFailure() {
        return onFailure;
    }

    public SingleAction<NotifySuccessArgs> getOnSuccess() {
        return onSuccess;
    }

    public String getTag() throws Exception {
        return Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
    }

    /**
     * Initializes a new instance.
     * 
     * @param clientId The client ID to send to.
     * @param dataBytes The binary data.
     * @param tag The tag for the message.
     */
    public NotifyArgs(fm.Guid clientId, byte[] dataBytes, String tag) throws Exception {
        this.setClientId(clientId);
        this.setDataBytes(dataBytes);
        this.setTag(tag);
    }

    /**
     * Initializes a new instance.
     * 
     * @param clientId The client ID to send to.
     * @param dataJson The JSON data.
     */
    public NotifyArgs(fm.Guid clientId, String dataJson) throws Exception {
        this(clientId, dataJson, null);
    }

    /**
     * Initializes a new instance.
     * 
     * @param clientId The client ID to send to.
     * @param dataBytes The binary data.
     */
    public NotifyArgs(fm.Guid clientId, byte[] dataBytes) throws Exception {
        this(clientId, dataBytes, null);
    }

    /**
     * Initializes a new instance.
     * 
     * @param clientId The client ID to send to.
     * @param dataJson The JSON data.
     * @param tag The tag for the message.
     */
    public NotifyArgs(fm.Guid clientId, String dataJson, String tag) throws Exception {
        this.setClientId(clientId);
        this.setDataJson(dataJson);
        this.setTag(tag);
    }

    public void setClientId(fm.Guid value) throws Exception {
        super.setExtensionValueJson("fm.notify", Serializer.serializeGuid(new NullableGuid(value)), false);
    }

    /**
     * Clearing dataJson stops a cached conversion of the old bytes from being returned.
     */
    public void setDataBytes(byte[] value) {
        this.dataJson = null;
        this.dataBytes = value;
    }

    /**
     * Only non-null values are checked. Null clears both forms, and invalid JSON throws before
     * anything changes.
     */
    public void setDataJson(String value) throws Exception {
        if (value != null && !Serializer.isValidJson(value)) {
            throw new Exception("The value is not valid JSON.");
        }
        this.dataJson = value;
        this.dataBytes = null;
    }

    public void setOnComplete(SingleAction<NotifyCompleteArgs> value) {
        onComplete = value;
    }

    public void setOnFailure(SingleAction<NotifyFailureArgs> value) {
        onFailure = value;
    }

    public void setOnSuccess(SingleAction<NotifySuccessArgs> value) {
        onSuccess = value;
    }

    public void setTag(String value) throws Exception {
        super.setExtensionValueJson("fm.tag", Serializer.serializeString(value), false);
    }
}
