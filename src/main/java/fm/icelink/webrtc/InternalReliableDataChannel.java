package fm.icelink.webrtc;

import java.util.ArrayList;

/** What a link's ReliableDataManager keeps of one channel: its SCTP stream number, its state and the messages held until it opens. */
class InternalReliableDataChannel {
	private int _sctpChannelIndex;
	/**
	 * Volatile, so a state set on one thread is seen on others without a lock.
	 */
	private volatile ReliableChannelState _state;
	private ReliableDataChannel _channelInfo;
	/**
	 * Starts empty, not null.
	 */
	private ArrayList<ReliableMessage> _outgoingBuffer = new ArrayList<ReliableMessage> ();

	public InternalReliableDataChannel (int sctpChannelIndex, ReliableChannelState state, ReliableDataChannel channelInfo) {
		_sctpChannelIndex = sctpChannelIndex;
		_state = state;
		_channelInfo = channelInfo;
	}

	public int getSCTPChannelIndex () {
		return _sctpChannelIndex;
	}

	public ReliableDataChannel getChannelInfo () {
		return _channelInfo;
	}

	public ReliableChannelState getState () {
		return _state;
	}

	public void setState (ReliableChannelState value) {
		_state = value;
	}

	/**
	 * Returns the live list, not a copy. setOutgoingBuffer replaces it outright.
	 */
	public ArrayList<ReliableMessage> getOutgoingBuffer () {
		return _outgoingBuffer;
	}

	public void setOutgoingBuffer (ArrayList<ReliableMessage> value) {
		_outgoingBuffer = value;
	}
}
