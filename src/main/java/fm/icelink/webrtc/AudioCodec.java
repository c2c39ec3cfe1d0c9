package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTPPacket;

/**
 * Represents an audio codec.
 */
public abstract class AudioCodec extends Codec
{
	/**
	 * Defaults to 2 bytes per sample, which is 16-bit PCM.
	 */
	public AudioCodec(int packetTime)
	{
		this(packetTime, 2);
	}

	public AudioCodec(int packetTime, int bytesPerSample)
	{
		super();

		setPacketTime(packetTime);
		setBytesPerSample(bytesPerSample);

		// Packet size is in capture-format bytes; for example 48000 Hz * 2 channels * 2 bytes * 20
		// ms / 1000 gives 3840 bytes. A packet time or sample size of zero or less disables packet
		// splitting.
		if (getPacketTime() > 0
			&& getBytesPerSample() > 0)
		{
			setPacketSize(getCaptureClockRate() * getCaptureChannels() * getBytesPerSample() * getPacketTime() / _millisecondsPerSecond);
			_packetOverflow = new byte[getPacketSize()];
		}
		else
		{
			setPacketSize(0);
		}
	}

	private static int _millisecondsPerSecond = 1000;

	/**
	 * Creates a key based on the specified encoding name, clock rate, and channel count.
	 * @param encodingName The encoding name.
	 * @param clockRate The clock rate.
	 * @param channels The channel count.
	 * @return The key.
	 */
	public static String createKey(String encodingName, int clockRate, int channels)
	{
		// The encoding name is upper-cased, so keys match regardless of its case; for example
		// "opus", 48000, 2 gives "OPUS:48000:2".
		return StringExtensions.format(
			"{0}:{1}:{2}",
			StringExtensions.toUpper(encodingName),
			IntegerExtensions.toString(clockRate),
			IntegerExtensions.toString(channels));
	}

	private byte[] _packetOverflow = null;
	private int _packetOverflowLength = 0;

	private Resampler __resampler;
	Resampler getResampler()
	{
		return __resampler;
	}
	private void setResampler(Resampler value)
	{
		__resampler = value;
	}

	private int _bytesPerSample;
	/**
	 * Gets the number of bytes per sample.
	 * @return The number of bytes per sample.
	 */
	public int getBytesPerSample()
	{
		return _bytesPerSample;
	}
	private void setBytesPerSample(int value)
	{
		_bytesPerSample = value;
	}

	private static int __captureChannels = 2;
	/**
	 * Gets the number of capture channels.
	 * @return The number of capture channels.
	 */
	public static int getCaptureChannels()
	{
		return __captureChannels;
	}

	private static int __captureClockRate = 48000;
	/**
	 * Gets the capture clock rate.
	 * @return The capture clock rate.
	 */
	public static int getCaptureClockRate()
	{
		return __captureClockRate;
	}

	private int _channels;
	/**
	 * Gets the number of channels.
	 * @return The number of channels.
	 */
	public int getChannels()
	{
		return _channels;
	}
	private void setChannels(int value)
	{
		_channels = value;
	}

	/**
	 * Gets a key representing the current codec.
	 * @return A key representing the current codec.
	 */
	public String getKey()
	{
		return createKey(super.getEncodingName(), super.getClockRate(), getChannels());
	}

	private int _packetSize;
	/**
	 * Gets the packet size in bytes.
	 * @return The packet size in bytes.
	 */
	public int getPacketSize()
	{
		return _packetSize;
	}
	private void setPacketSize(int value)
	{
		_packetSize = value;
	}

	private int _packetTime;
	/**
	 * Gets the packet time in milliseconds.
	 * @return The packet time in milliseconds.
	 */
	public int getPacketTime()
	{
		return _packetTime;
	}
	private void setPacketTime(int value)
	{
		_packetTime = value;
	}

	AudioBuffer decodeInternal(byte[] data)
	{
		// The destroying flag is checked both before and after the decoding flag is set, so a
		// destroy that begins in between is still seen.
		if (__destroying)
		{
			return null;
		}

		__decoding = true;

		try
		{
			if (__destroying)
			{
				return null;
			}

			return decode(data);
		}
		catch (Exception ex)
		{
			Log.error(StringExtensions.format(
				"Could not decode audio frame ({0}).",
				this.getKey()),
				ex);
			return null;
		}
		finally
		{
			__decoding = false;
		}
	}

	byte[][] encodeInternal(AudioBuffer buffer)
	{
		if (__destroying)
		{
			return null;
		}

		__encoding = true;

		try
		{
			if (__destroying)
			{
				return null;
			}

			int packetSize = getPacketSize();

			// With no packet size, each buffer is encoded whole as a single packet.
			if (packetSize == 0)
			{
				return new byte[][] { encodeInternal2(buffer) };
			}
			else
			{
				byte[][] packetList;
				byte[] data = buffer.getData();
				int index = buffer.getIndex();
				int length = buffer.getLength();

				// Input that does not fill a whole packet is held in the overflow buffer and
				// nothing is returned. Callers must treat null as meaning not yet ready, not only
				// as an error.
				if (_packetOverflowLength + length < packetSize)
				{
					BitAssistant.copy(data, index, _packetOverflow, _packetOverflowLength, length);
					_packetOverflowLength += length;
					return null;
				}
				else
				{
					// The packet count is the floor of the total bytes over the packet size; for
					// example 1000 leftover bytes plus 8000 new bytes at 3840 per packet gives 2
					// packets and 1320 bytes carried over.
					packetList = new byte[(int)MathAssistant.floor((float)(_packetOverflowLength + length) / getPacketSize())][];

					int packetIndex = 0;

					// Leftover bytes from the previous call are completed first, so the audio
					// keeps its order across calls.
					if (_packetOverflowLength > 0)
					{
						int lengthWritten = _packetOverflowLength;
						int lengthToWrite = packetSize - _packetOverflowLength;
						byte[] overflowDestinationData = new byte[getPacketSize()];
						BitAssistant.copy(_packetOverflow, 0, overflowDestinationData, 0, _packetOverflowLength);
						BitAssistant.copy(data, index, overflowDestinationData, lengthWritten, lengthToWrite);
						packetList[packetIndex] = encodeInternal2(buffer.clone(
							overflowDestinationData,
							0,
							ArrayExtensions.getLength(overflowDestinationData)));
						packetIndex++;
						index += lengthToWrite;
						_packetOverflowLength = 0;
						length -= lengthToWrite;
					}

					while (length >= packetSize)
					{
						packetList[packetIndex] = encodeInternal2(buffer.clone(data, index, packetSize));
						packetIndex++;
						index += packetSize;
						length -= packetSize;
					}

					if (length > 0)
					{
						BitAssistant.copy(data, index, _packetOverflow, 0, length);
						_packetOverflowLength = length;
					}

					return packetList;
				}
			}
		}
		catch (Exception ex)
		{
			Log.error(StringExtensions.format(
				"Could not encode audio frame ({0}).",
				this.getKey()),
				ex);
			return null;
		}
		finally
		{
			__encoding = false;
		}
	}

	/**
	 * A resampler is created lazily on the first encode, and only when the codec clock rate
	 * differs from the 48000 Hz capture rate. Channel conversion runs even when there is no
	 * resampler.
	 */
	byte[] encodeInternal2(AudioBuffer audioBuffer) throws Exception
	{
		// Create resampler if necessary.
		if (getResampler() == null)
		{
			if (super.getClockRate() != getCaptureClockRate())
			{
				Log.info(StringExtensions.format(
					"Captured audio will be resampled from {0}Hz to {1}Hz for {2}.",
					IntegerExtensions.toString(getCaptureClockRate()),
					IntegerExtensions.toString(super.getClockRate()),
					this.getKey()));
				setResampler(new Resampler(
					getCaptureClockRate(),
					super.getClockRate()));
			}
		}

		// Resample and/or convert audio if necessary.
		if (!Resampler.resampleAndConvert(audioBuffer, getResampler(), getCaptureChannels(), getChannels()))
		{
			throw new Exception("Could not resample/convert captured audio.");
		}

		// Encode the audio.
		return this.encode(audioBuffer);
	}

	/**
	 * Decodes the specified encoded data.
	 * @param encoded The encoded data.
	 * @return An audio buffer.
	 */
	public abstract AudioBuffer decode(byte[] encoded);

	/**
	 * Depacketizes the supplied packet.
	 * @param packet The RTP packet.
	 * @return The depacketized byte array, if successful.
	 */
	public abstract byte[] depacketize(RTPPacket packet);

	/**
	 * Encodes the specified audio buffer.
	 * @param audioBuffer The audio buffer.
	 * @return An encoded byte array.
	 */
	public abstract byte[] encode(AudioBuffer audioBuffer);

	/**
	 * Packetizes the supplied encoded audio.
	 * @param encoded The encoded audio.
	 * @return The packets.
	 */
	public abstract RTPPacket[] packetize(byte[] encoded);

	/**
	 * Initializes this instance with the specified parameters.
	 * @param usage The codec usage.
	 * @param conference The conference that this object belongs to.
	 * @param link The link that this object is bound to, if bound to one.
	 * @param encodingName The encoding name.
	 * @param state The user object.
	 * @param payloadDescription The payload description.
	 * @param clockRate The clock rate.
	 * @param channels The channel count.
	 * @return True if successful, otherwise false.
	 * @throws Exception Thrown when an error occurs.
	 */
	public boolean initialize(CodecUsage usage, Conference conference, Link link, String encodingName, Object state, String payloadDescription, int clockRate, int channels) throws Exception
	{
		if (super.initializeBase(usage, conference, link, encodingName, state, payloadDescription, clockRate))
		{
			// The channel count is checked only after the base initialization has succeeded, so an
			// invalid count throws with the base already initialized.
			if (channels <= 0)
			{
				throw new Exception("Invalid channel count.");
			}
			else
			{
				setChannels(channels);
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns a string that represents the current object.
	 * @return A string that represents the current object.
	 */
	@Override
	public String toString()
	{
		return StringExtensions.format(
			"{0}, {1}Hz, {2}-channel",
			super.getEncodingName(),
			IntegerExtensions.toString(super.getClockRate()),
			IntegerExtensions.toString(getChannels()));
	}
}
