package fm.icelink.webrtc;

/** A piece of text carried by an RTP data channel, with the SSRC of the channel that sent it. */
public class DataChannelBuffer {
	private String _data;
	/**
	 * An RTP SSRC is an unsigned 32-bit value, held in a long so it stays non-negative.
	 */
	private long _synchronizationSource;

	public String getData () { return _data; }
	public void setData (String value) { _data = value; }
	public long getSynchronizationSource () { return _synchronizationSource; }
	public void setSynchronizationSource (long value) { _synchronizationSource = value; }

	public DataChannelBuffer (String data, long synchronizationSource) {
		_data = data;
		_synchronizationSource = synchronizationSource;
	}
}
