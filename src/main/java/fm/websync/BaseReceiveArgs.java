package fm.websync;

import fm.Serializer;

/**
 * Base class of the arguments of a callback run when data arrives: the data (JSON, or bytes sent
 * as a base64 JSON string), how it came and the reconnect interval in force.
 */
public abstract class BaseReceiveArgs extends BaseSuccessArgs {
	private byte[] dataBytes;
	private String dataJson;
	private ConnectionType connectionType;
	/**
	 * Milliseconds, from the interval the client last took from the server's advice.
	 */
	private int reconnectAfter;

	/** Either form of the data may be null; the getters derive it from the other. */
	public BaseReceiveArgs(String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter) {
		this.dataJson = dataJson;
		this.dataBytes = dataBytes;
		this.connectionType = connectionType;
		this.reconnectAfter = reconnectAfter;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	/** Gets the data as bytes, decoded from a base64 JSON string; null if the data is not one. */
	public byte[] getDataBytes() {
		// Same decoding as BaseMessage. The result is cached, but a null result is decoded again
		// on each call.
		if (dataBytes == null && dataJson != null) {
			dataBytes = BaseMessage.toDataBytes(dataJson);
		}
		return dataBytes;
	}

	/** Gets the data as JSON; bytes become a base64 JSON string. */
	public String getDataJson() {
		if (dataJson == null && dataBytes != null) {
			dataJson = BaseMessage.toDataJson(dataBytes);
		}
		return dataJson;
	}

	/** Gets the milliseconds after which the client reconnects. */
	public int getReconnectAfter() {
		return reconnectAfter;
	}

	/** Gets the tag from the "fm.tag" extension, or null. */
	public String getTag() {
		// The extension holds a JSON string; deserializing it strips the quotes.
		return Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
	}
}
