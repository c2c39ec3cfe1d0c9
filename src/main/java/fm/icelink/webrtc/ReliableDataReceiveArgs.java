/*
 * Carries one received reliable data message to a channel's receive handler; ReliableDataChannel's
 * raise methods fill either the string field or the byte field, together with the link, conference
 * and channel.
 */
package fm.icelink.webrtc;

import fm.icelink.BaseLinkArgs;

public class ReliableDataReceiveArgs extends BaseLinkArgs
{
	private ReliableDataChannel _channel;
	public ReliableDataChannel getChannel()
	{
		return _channel;
	}
	void setChannel(ReliableDataChannel value)
	{
		_channel = value;
	}

	private byte[] _dataBytes;
	public byte[] getDataBytes()
	{
		return _dataBytes;
	}
	void setDataBytes(byte[] value)
	{
		_dataBytes = value;
	}

	private String _dataString;
	public String getDataString()
	{
		return _dataString;
	}
	void setDataString(String value)
	{
		_dataString = value;
	}

	public ReliableDataType getDataType()
	{
		// The check is on null, not length, so an empty string message still reports String.
		return getDataString() != null ? ReliableDataType.String : ReliableDataType.Binary;
	}

	public static ReliableDataReceiveArgs fromJson(String json) throws Exception{
		return Serializer.deserializeReliableDataReceiveArgs(json);
	}

	public static String toJson(ReliableDataReceiveArgs obj){
		return Serializer.serializeReliableDataReceiveArgs(obj);
	}
	public String toJson(){
		return toJson(this);
	}

}
