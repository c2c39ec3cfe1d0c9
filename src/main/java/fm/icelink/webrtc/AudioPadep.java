package fm.icelink.webrtc;

import fm.DateExtensions;
import fm.Log;
import fm.icelink.RTPPacket;

/**
 * Represents an audio packetizer-depacketizer.
 */
public abstract class AudioPadep extends Padep
{
	private boolean _disableTimestampReset;
	/**
	 * Gets whether timestamp reset has been disabled.
	 * @return Whether timestamp reset has been disabled.
	 */
	public boolean getDisableTimestampReset()
	{
		return _disableTimestampReset;
	}
	/**
	 * Sets whether timestamp reset has been disabled.
	 * @param value Whether timestamp reset has been disabled.
	 */
	public void setDisableTimestampReset(boolean value) 
	{
		_disableTimestampReset = value;
	}

	private long _startTicks = -1;
	/**
	 * Interval in milliseconds; multiplying by 10000 converts it to 100-nanosecond ticks, so 1000
	 * ms becomes 10,000,000 ticks.
	 */
	private int __timestampResetInterval = 1000; // 1 second
	/**
	 * Gets the timestamp reset interval in milliseconds.
	 * @return The timestamp reset interval in milliseconds.
	 */
	public int getTimestampResetInterval() {
		return __timestampResetInterval;
	}
	/**
	 * Sets the timestamp reset interval in milliseconds.
	 * @param value The timestamp reset interval in milliseconds.
	 */
	public void setTimestampResetInterval(int value) 
	{
		__timestampResetInterval = value;
	}

	private long _timestamp = 0L;

	protected AudioPadep()
	{
		super();
	}

	/**
	 * Returns the timestamp to use for the next sample collection.
	 * @param clockRate The clock rate.
	 * @param sampleCountMilliseconds The sample count, in milliseconds.
	 * @return The timestamp to use for the next sample collection.
	 */
	public long getNextTimestamp(int clockRate, int sampleCountMilliseconds)
	{
		long ticks = DateExtensions.getTicks(DateExtensions.getUtcNow());

		if (_startTicks == -1)
		{
			_startTicks = ticks;
		}

		long timestamp = _timestamp;

		// Reset the timestamp using wall clock if drift detected.
		if (!getDisableTimestampReset())
		{
			long elapsedTicks = ticks - _startTicks;
			// Converts the RTP timestamp to 100-nanosecond ticks; for example 48000 at 48 kHz
			// gives 10,000,000 ticks, one second.
			long timestampTicks = timestamp * 10000000l / clockRate;
			// Only resets when wall time runs ahead of the sample clock by more than the interval,
			// which covers stalls in capture; a sample clock running ahead is never corrected.
			if (elapsedTicks - timestampTicks > getTimestampResetInterval() * 10000)
			{
				if (Log.getIsInfoEnabled())
				{
					Log.info("Audio leap detected. Resetting timestamp using wall clock.");
				}
				
				timestamp = elapsedTicks * clockRate / 10000000l;
			}
		}

		// Advances by the sample count of this collection; for example 20 ms at 48000 Hz adds 960.
		// The value from before the advance is the one returned.
		_timestamp = timestamp + (sampleCountMilliseconds * clockRate / 1000l);
		return timestamp;
	}

	public abstract RTPPacket[] packetize(byte[] data, int clockRate, int sampleCountMilliseconds);
}
