package fm.icelink.webrtc;

import fm.icelink.BaseLinkArgs;

/** Raised when text arrives on an RTP data channel: the channel, the text, and the link it came over. */
public class DataChannelReceiveArgs extends BaseLinkArgs {
	/**
	 * DataChannelInfo.raiseOnReceive sets this to itself, so handlers can tell channels apart.
	 */
	private DataChannelInfo _channelInfo;
	private String _data;

	public DataChannelInfo getChannelInfo () { return _channelInfo; }
	public void setChannelInfo (DataChannelInfo value) { _channelInfo = value; }
	public String getData () { return _data; }
	public void setData (String value) { _data = value; }

	public DataChannelReceiveArgs () {
	}
}
