package fm.icelink.webrtc;

import fm.DateExtensions;

/** Base of the packetizer-depacketizers, which split encoded frames into RTP packets and join them again. */
public abstract class Padep {
	private long _startTicks = -1;

	protected Padep () {
	}

	/**
	 * Returns the RTP timestamp for a frame packetized now: the wall-clock time since the first call, in units of the clock rate.
	 * @param clockRate The clock rate.
	 */
	public long getNextTimestamp (int clockRate) {
		long ticks = DateExtensions.getTicks (DateExtensions.getUtcNow ());
		if (_startTicks == -1) {
			_startTicks = ticks;
		}
		// Ticks are 100 ns, 10,000,000 a second. Half a second later at clock rate 90000 gives
		// 45000; the first call gives 0.
		return (ticks - _startTicks) * clockRate / 10000000L;
	}
}
