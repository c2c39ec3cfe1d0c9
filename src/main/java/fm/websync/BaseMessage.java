package fm.websync;

import fm.Crypto;
import fm.Holder;
import fm.NullableDate;
import fm.Serializer;

/**
 * Base class of the messages: data (JSON, or bytes sent as a base64 JSON string), success, error
 * and timestamp. While validate is on (the default), setDataJson refuses text that is not valid
 * JSON.
 */
public abstract class BaseMessage extends Extensible {
	/** One payload in two forms: each setter clears the other, and the getters derive and cache it. */
	private byte[] dataBytes;
	private String dataJson;
	private String error;
	private boolean successful;
	private NullableDate timestamp = new NullableDate();
	private boolean validate = true;

	/** Gets the data as bytes, decoded from a base64 JSON string; null if the data is not one. */
	public byte[] getDataBytes() {
		// The decoded bytes are cached. A null result is not cached, so JSON that is not a base64
		// string is decoded again on each call.
		if (dataBytes == null && dataJson != null) {
			dataBytes = toDataBytes(dataJson);
		}
		return dataBytes;
	}

	/** Gets the data as JSON; bytes become a base64 JSON string. */
	public String getDataJson() {
		// Cached after the first encode; a later setter clears the cache.
		if (dataJson == null && dataBytes != null) {
			dataJson = toDataJson(dataBytes);
		}
		return dataJson;
	}

	public String getError() {
		return error;
	}

	public boolean getSuccessful() {
		return successful;
	}

	public NullableDate getTimestamp() {
		return timestamp;
	}

	public boolean getValidate() {
		return validate;
	}

	public void setDataBytes(byte[] value) {
		// Clearing the JSON keeps the two forms from holding different payloads.
		dataJson = null;
		dataBytes = value;
	}

	public void setDataJson(String value) throws Exception {
		// Null is accepted and clears the data. With validate off, any text is stored unchecked.
		if (validate && value != null && !Serializer.isValidJson(value)) {
			throw new Exception("The value is not valid JSON.");
		}
		dataJson = value;
		// Dropped so that getDataBytes decodes the new JSON.
		dataBytes = null;
	}

	public void setError(String value) {
		error = value;
	}

	public void setSuccessful(boolean value) {
		successful = value;
	}

	public void setTimestamp(NullableDate value) {
		timestamp = value;
	}

	/** The bytes of a base64 JSON string; null if the JSON is not one. */
	static byte[] toDataBytes(String dataJson) {
		Holder<byte[]> bytes = new Holder<byte[]>(null);
		// The JSON string is unquoted, then base64-decoded: the JSON text "AQI=" gives the bytes
		// 1, 2.
		return Crypto.tryBase64Decode(Serializer.deserializeString(dataJson), bytes) ? bytes.getValue() : null;
	}

	/** Bytes as a base64 JSON string. */
	static String toDataJson(byte[] dataBytes) {
		// The bytes 1, 2 become the JSON text "AQI=", quotes included.
		return Serializer.serializeString(Crypto.base64Encode(dataBytes));
	}

	/** Sets whether the setters check their values; the JSON reader turns it off while it fills a message. */
	public void setValidate(boolean value) {
		validate = value;
	}
}
