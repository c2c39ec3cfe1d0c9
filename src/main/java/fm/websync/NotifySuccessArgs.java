/*
 * Carries the target client, tag and payload of a successful notify call. The payload lives in one
 * of two fields, bytes or JSON, and reading the other form converts and caches it, so both fields
 * end up filled after one read of each.
 */
package fm.websync;

import fm.Crypto;
import fm.Guid;
import fm.Holder;
import fm.NullableGuid;
import fm.Serializer;

/**
 * Arguments describing a successful notify call.
 */
public class NotifySuccessArgs extends BaseSuccessArgs {

    byte[] dataBytes;

    String dataJson;

    public fm.Guid getClientId() throws Exception {
        NullableGuid nullableValue = Serializer.deserializeGuid(super.getExtensionValueJson("fm.notify"));
        // When the "fm.notify" extension holds no GUID, Guid.empty is returned rather than null.
        return nullableValue.getHasValue() ? nullableValue.getValue() : Guid.empty;
    }

    public byte[] getDataBytes() throws Exception {
        byte[] dataBytes = this.dataBytes;
        String dataJson = this.dataJson;
        // A cached byte array wins; otherwise the JSON is read as a string and base64-decoded.
        if (dataBytes == null) {
            if (dataJson != null) {
                byte[] dataByteArray;
                dataByteArray = null;
                Holder<byte[]> dataBytesOut = new Holder(dataByteArray);
                boolean dataBytesSuccess = Crypto.tryBase64Decode(Serializer.deserializeString(dataJson), dataBytesOut);
                dataBytes = dataBytesOut.getValue();
                // A decode that reports failure discards any partial output and caches null, so
                // the next call decodes again.
                if (dataBytesSuccess != true) {
                    dataBytes = null;
                }
                this.dataBytes = dataBytes;
            }
        }
        return dataBytes;
    }

    public String getDataJson() {
        String dataJson = this.dataJson;
        byte[] dataBytes = this.dataBytes;
        if (dataJson == null) {
            if (dataBytes != null) {
                // Bytes become a JSON string holding their base64 text, which getDataBytes can
                // turn back into the same bytes.
                dataJson = Serializer.serializeString(Crypto.base64Encode(dataBytes));
                this.dataJson = dataJson;
            }
        }
        return dataJson;
    }

    public boolean getIsBinary() throws Exception {
        // Depends only on whether bytes can be obtained, so plain JSON that is a base64 string
        // also reports true.
        return getDataBytes() != null;
    }

    public String getTag() throws Exception {
        return Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
    }
}
