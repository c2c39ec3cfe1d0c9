package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.Delegate;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.ManagedStopwatch;
import fm.ManagedThread;
import fm.SingleAction;
import fm.StringExtensions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents an audio mixer.
 */
public class AudioMixer
{
	private SingleAction<AudioBuffer> _onFrame;
	/**
	 * Occurs when a frame is available.
	 * @param listener The listener.
	 * @return The listener.
	 */
	public SingleAction<AudioBuffer> addOnFrame(SingleAction<AudioBuffer> listener)
	{
		_onFrame = Delegate.<AudioBuffer>combine(_onFrame, listener);
		return listener;
	}

	private int __channels;
	/**
	 * Gets the output channels.
	 * @return The output channels.
	 */
	public int getChannels()
	{
		return __channels;
	}

	private int __clockRate;
	/**
	 * Gets the output clock rate.
	 * @return The output clock rate.
	 */
	public int getClockRate()
	{
		return __clockRate;
	}

	private int __packetTime;
	/**
	 * Gets the output packet time.
	 * @return The output packet time.
	 */
	public int getPacketTime()
	{
		return __packetTime;
	}

	private boolean _threadActive = false;
	private volatile ManagedThread _thread = null;
	private Object _threadActiveLock = new Object();

	private HashMap<String, AudioMixerSource> __sources = new HashMap<String, AudioMixerSource>();
	private Object __sourcesLock = new Object();

	/**
	 * Initializes a new instance of the AudioMixer class.
	 * @param clockRate The output clock rate.
	 * @param channels The output channels.
	 * @param packetTime The output packet time.
	 */
	public AudioMixer(int clockRate, int channels, int packetTime)
	{
		super();

		__clockRate = clockRate;
		__channels = channels;
		__packetTime = packetTime;
	}

	/**
	 * Adds an audio source to this mixer.
	 * @param sourceId The source ID.
	 * @param sourceClockRate The source clock rate.
	 * @param sourceChannels The source channels.
	 * @throws Exception Thrown when an error occurs.
	 */
	public void addSource(String sourceId, int sourceClockRate, int sourceChannels) throws Exception
	{
		AudioMixerSource source = new AudioMixerSource(
			sourceClockRate,
			sourceChannels,
			this.getClockRate(),
			this.getChannels());
		synchronized (__sourcesLock)
		{
			HashMapExtensions.<String, AudioMixerSource>add(__sources, sourceId, source);
		}

		Log.info(StringExtensions.concat("Added audio mixer source: ", sourceId));
	}

	/**
	 * Adds an audio source frame to this mixer.
	 * @param sourceId The source ID.
	 * @param buffer The audio buffer.
	 * @return True if successful, otherwise false.
	 * @throws Exception Thrown when an error occurs.
	 */
	public boolean addSourceFrame(String sourceId, AudioBuffer buffer) throws Exception
	{
		// Frames for an unknown source ID register that source on the fly, assuming it already
		// matches the output clock rate and channel count.
		AudioMixerSource source = null;
		synchronized (__sourcesLock)
		{
			@SuppressWarnings("unchecked")
			Holder<AudioMixerSource> sourceHolder = new Holder<AudioMixerSource>(source);
			boolean found = HashMapExtensions.<String, AudioMixerSource>tryGetValue(__sources, sourceId, sourceHolder);
			source = sourceHolder.getValue();
			if (!found)
			{
				source = null;
			}

			if (source == null)
			{
				source = new AudioMixerSource(
					this.getClockRate(),
					this.getChannels(),
					this.getClockRate(),
					this.getChannels());
				HashMapExtensions.<String, AudioMixerSource>add(__sources, sourceId, source);

				Log.info(StringExtensions.concat("Added audio mixer source matching output clock rate and channels: ", sourceId));
			}
		}

		boolean success = source.write(buffer);
		if (!success)
		{
			Log.error(StringExtensions.format(
				"Could not resample audio buffer for {0} in audio mixer.",
				sourceId));
		}
		return success;
	}

	final void loop(ManagedThread thread)
	{
		// Holds one packet of 16-bit output; for example 48000 Hz * 2 channels * 2 bytes * 0.02 s
		// gives 3840 bytes.
		byte[] buffer = new byte[(int)(__clockRate * __channels * 2 * (__packetTime / 1000d))];

		ManagedStopwatch timer = new ManagedStopwatch();
		timer.start();

		long lastTotalMilliseconds = 0;
		// Converts stopwatch ticks to milliseconds so the loop can catch up by producing several
		// packets whenever it falls behind wall time.
		double msPerTick = 1000d / ManagedStopwatch.getFrequency();

		while (_threadActive && _thread == thread)
		{
			double currentTotalMilliseconds = timer.getElapsedTicks() * msPerTick;
			while (lastTotalMilliseconds < currentTotalMilliseconds)
			{
				// Sources are copied under the lock so that reading and mixing run without
				// blocking addSource and removeSource.
				ArrayList<AudioMixerSource> sources = new ArrayList<AudioMixerSource>();
				synchronized (__sourcesLock)
				{
					for (AudioMixerSource source : HashMapExtensions.<String, AudioMixerSource>getValues(__sources))
					{
						sources.add(source);
					}
				}

				BitAssistant.set(buffer, 0, ArrayExtensions.getLength(buffer), (byte)0);

				for (AudioMixerSource source : sources)
				{
					byte[] sourceBuffer = source.read();
					if (sourceBuffer != null)
					{
						for (int a = 0; a + 1 < ArrayExtensions.getLength(buffer); a += 2)
						{
							if (a + 1 < ArrayExtensions.getLength(sourceBuffer))
							{
								// Mixing adds 16-bit samples, clipped to their range; a source
								// buffer shorter than the output contributes only its leading
								// samples.
								SoundUtility.writePcmShort((short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, SoundUtility.readPcmShort(buffer, a) + SoundUtility.readPcmShort(sourceBuffer, a))), buffer, a);
							}
						}
					}
				}

				SingleAction<AudioBuffer> onFrame = _onFrame;
				if (onFrame != null)
				{
					// Each listener receives the same array, which is cleared and refilled on the
					// next tick, so it must copy the data if it keeps it past invoke.
					AudioBuffer audioBuffer = new AudioBuffer(buffer, 0, ArrayExtensions.getLength(buffer));
					onFrame.invoke(audioBuffer);
				}

				lastTotalMilliseconds += __packetTime;
			}
			ManagedThread.sleep(__packetTime);
		}

		timer.stop();
	}

	/**
	 * Removes the OnFrame event listener.
	 * @param listener The listener.
	 */
	public void removeOnFrame(SingleAction<AudioBuffer> listener)
	{
		_onFrame = Delegate.<AudioBuffer>remove(_onFrame, listener);
	}

	/**
	 * Removes an audio source from this mixer.
	 * @param sourceId The source ID.
	 */
	public void removeSource(String sourceId)
	{
		synchronized (__sourcesLock)
		{
			HashMapExtensions.<String, AudioMixerSource>remove(__sources, sourceId);
		}

		Log.info(StringExtensions.concat("Removed audio mixer source: ", sourceId));
	}

	/**
	 * Starts this audio mixer.
	 * @return True if successful, otherwise false.
	 */
	public boolean start()
	{
		synchronized (_threadActiveLock)
		{
			if (_threadActive) { return false; }
			else
			{
				_threadActive = true;
			}
		}

		ManagedThread thread = new ManagedThread(new SingleAction<ManagedThread>()
		{
			@Override
			public void invoke(ManagedThread mixerThread)
			{
				try
				{
					loop(mixerThread);
				}
				catch (Exception ex)
				{
					Log.error(StringExtensions.concat("Audio mixer stopped unexpectedly: ", ex.toString()));
					synchronized (_threadActiveLock)
					{
						if (_thread == mixerThread)
						{
							_threadActive = false;
							_thread = null;
						}
					}
				}
			}
		});
		thread.setIsBackground(true);
		synchronized (_threadActiveLock)
		{
			_thread = thread;
		}
		thread.start();

		Log.info("Started audio mixer.");

		return true;
	}

	/**
	 * Stops this audio mixer.
	 * @return True if successful, otherwise false.
	 */
	public boolean stop()
	{
		synchronized (_threadActiveLock)
		{
			if (!_threadActive) { return false; }
			else
			{
				// Only clears the flag and thread reference; the mixer thread exits after its current
				// sleep rather than immediately.
				_threadActive = false;
				_thread = null;
			}
		}

		Log.info("Stopped audio mixer.");

		return true;
	}
}
