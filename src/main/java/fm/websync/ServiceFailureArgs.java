package fm.websync;

import fm.Crypto;
import fm.Holder;
import fm.Serializer;

/** 
 A BaseFailureArgs (body of the Failure handler) for a Service.
*/
public class ServiceFailureArgs extends BaseFailureArgs {


    String channel;

    byte[] dataBytes;

    String dataJson;


	/** 
	 Returns the Channel.
	*/
	public String getChannel() {
        return channel;
    }


	/** 
	 Returns the Data interpreted as bytes, decoding it from the
	 base64 JSON string when needed.
	*/
	public byte[] getDataBytes() throws Exception {
        // Both fields are read into locals once, so each call works from one snapshot of the
        // cached values.
        byte[] bytes = dataBytes;
        String json = dataJson;

        // Bytes already held are returned as they are. Only JSON is decoded, and the result is
        // cached in dataBytes.
        if (bytes == null) {
            if (json != null) {
                Holder<byte[]> outBytes = new Holder<byte[]>(bytes);
                boolean success = Crypto.tryBase64Decode(Serializer.deserializeString(json), outBytes);
                bytes = outBytes.getValue();
                // Text that is not valid base64 yields null and leaves dataBytes null, so decoding
                // is tried again on the next call.
                if (!success) {
                    bytes = null;
                }
                dataBytes = bytes;
            }
        }
        return bytes;
    }


	/** 
	 Returns the Data as JSON, encoding binary data as
	 a base64 string when needed.
	*/
	public String getDataJson() {
        String json = dataJson;
        byte[] bytes = dataBytes;

        if (json == null) {
            if (bytes != null) {
                // Binary data becomes a JSON string of its base64 text and is cached for later
                // calls.
                json = Serializer.serializeString(Crypto.base64Encode(bytes));
                dataJson = json;
            }
        }

        return json;
    }


	/** 
	 Returns true if the data is binary, otherwise false.
	*/
	public boolean getIsBinary() throws Exception {
        // True whenever the JSON string decodes as base64, not only when bytes were set directly.
        return getDataBytes() != null;
    }


	/** 
	 Returns the Message's Tag from the "fm.tag" extension.
	*/
	public String getTag() throws Exception {
        return Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
    }
}
