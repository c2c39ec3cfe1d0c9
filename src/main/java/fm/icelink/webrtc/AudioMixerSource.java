/*
 * Converts each written frame from the source's clock rate and channel count to the mixer's target
 * format, then keeps it in a five-slot ring that the mixer loop drains one slot per tick. Both
 * read and write move their own index forward and wrap to zero at the end of the ring.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;

class AudioMixerSource
{
	public AudioMixerSource(int sourceClockRate, int sourceChannels, int targetClockRate, int targetChannels) throws Exception
	{
		super();

		__clockRate = sourceClockRate;
		__channels = sourceChannels;
		__targetClockRate = targetClockRate;
		__targetChannels = targetChannels;
		// When the rates already match, no resampler is made, so write passes null for the rate
		// step.
		if (sourceClockRate != targetClockRate)
		{
			__resampler = new Resampler(sourceClockRate, targetClockRate);
		}

		__ring = new AudioMixerSourceBuffer[5];
		for (int a = 0; a < ArrayExtensions.getLength(__ring); a++)
		{
			__ring[a] = new AudioMixerSourceBuffer();
		}
	}

	private int __clockRate;
	public int getClockRate()
	{
		return __clockRate;
	}

	private int __channels;
	public int getChannels()
	{
		return __channels;
	}

	private int __targetClockRate;
	public int getTargetClockRate()
	{
		return __targetClockRate;
	}

	private int __targetChannels;
	public int getTargetChannels()
	{
		return __targetChannels;
	}

	private Resampler __resampler;

	private AudioMixerSourceBuffer[] __ring;
	private int __readIndex;
	private int __writeIndex;

	public byte[] read()
	{
		// The mixer loop skips a null result from a slot.
		byte[] retVal = __ring[__readIndex].get();

		__readIndex++;

		if (__readIndex == ArrayExtensions.getLength(__ring))
		{
			__readIndex = 0;
		}

		return retVal;
	}

	public boolean write(AudioBuffer buffer) throws Exception
	{
		boolean success = false;
		// If conversion fails, nothing is stored and the write index stays put, and addSourceFrame
		// logs the error.
		if (Resampler.resampleAndConvert(buffer, __resampler, __channels, __targetChannels))
		{
			// Reads the buffer's data window (index over length) after conversion, so the stored
			// bytes are in the target format.
			__ring[__writeIndex].put(BitAssistant.subArray(buffer.getData(), buffer.getIndex(), buffer.getLength()));
			__writeIndex++;

			if (__writeIndex == ArrayExtensions.getLength(__ring))
			{
				__writeIndex = 0;
			}

			success = true;
		}
		return success;
	}
}
