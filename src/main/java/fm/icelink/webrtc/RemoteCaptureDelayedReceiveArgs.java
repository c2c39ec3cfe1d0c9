package fm.icelink.webrtc;

import fm.icelink.LinkReceiveRTPArgs;

/** A received RTP packet held back by the delay simulation until its due time (in 100-nanosecond ticks). */
class RemoteCaptureDelayedReceiveArgs {
	private LinkReceiveRTPArgs _receiveArgs;
	private long _dueTicks;

	public LinkReceiveRTPArgs getReceiveArgs () { return _receiveArgs; }

	public boolean isReady (long ticks) {
		// A packet is ready at its due tick itself, not only after it.
		return _dueTicks <= ticks;
	}

	public RemoteCaptureDelayedReceiveArgs (LinkReceiveRTPArgs receiveArgs, long dueTicks) {
		_receiveArgs = receiveArgs;
		_dueTicks = dueTicks;
	}
}
