package fm.icelink.webrtc;

import fm.Delegate;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.NullableInteger;
import fm.SingleAction;
import fm.StringExtensions;

/**
 * Represents an audio capture provider.
 */
public abstract class AudioCaptureProvider extends CaptureProvider
{
	/**
	 * Listener chains are combined and removed without a lock, so adding or removing listeners
	 * while events are raised on another thread can drop a change.
	 */
	private SingleAction<AudioDeviceNumberChangedArgs> _onDeviceNumberChanged;
	/**
	 * Occurs when the device number changes.
	 * @param listener The listener.
	 * @return The listener.
	 */
	public SingleAction<AudioDeviceNumberChangedArgs> addOnDeviceNumberChanged(SingleAction<AudioDeviceNumberChangedArgs> listener)
	{
		_onDeviceNumberChanged = Delegate.<AudioDeviceNumberChangedArgs>combine(_onDeviceNumberChanged, listener);
		return listener;
	}

	private SingleAction<AudioCaptureDisconnectedArgs> _onDisconnected;
	/**
	 * Occurs when the capture provider disconnects.
	 * @param listener The listener.
	 * @return The listener.
	 */
	public SingleAction<AudioCaptureDisconnectedArgs> addOnDisconnected(SingleAction<AudioCaptureDisconnectedArgs> listener)
	{
		_onDisconnected = Delegate.<AudioCaptureDisconnectedArgs>combine(_onDisconnected, listener);
		return listener;
	}

	private SingleAction<AudioFrameCapturedArgs> _onFrame;
	/**
	 * Occurs when audio has been captured.
	 * @param listener The listener.
	 * @return The listener.
	 */
	public SingleAction<AudioFrameCapturedArgs> addOnFrame(SingleAction<AudioFrameCapturedArgs> listener)
	{
		_onFrame = Delegate.<AudioFrameCapturedArgs>combine(_onFrame, listener);
		return listener;
	}

	private SingleAction<AudioCaptureMutedArgs> _onMuted;
	/**
	 * Occurs when the user mutes the capture provider.
	 * @param listener The listener.
	 * @return The listener.
	 */
	public SingleAction<AudioCaptureMutedArgs> addOnMuted(SingleAction<AudioCaptureMutedArgs> listener)
	{
		_onMuted = Delegate.<AudioCaptureMutedArgs>combine(_onMuted, listener);
		return listener;
	}

	private SingleAction<AudioCaptureUnmutedArgs> _onUnmuted;
	/**
	 * Occurs when the user unmutes the capture provider.
	 * @param listener The listener.
	 * @return The listener.
	 */
	public SingleAction<AudioCaptureUnmutedArgs> addOnUnmuted(SingleAction<AudioCaptureUnmutedArgs> listener)
	{
		_onUnmuted = Delegate.<AudioCaptureUnmutedArgs>combine(_onUnmuted, listener);
		return listener;
	}

	private int __desiredChannels;
	/**
	 * Gets the desired number of channels.
	 * @return The desired number of channels.
	 */
	public int getDesiredChannels()
	{
		return __desiredChannels;
	}

	private int __desiredClockRate;
	/**
	 * Gets the desired clock rate.
	 * @return The desired clock rate.
	 */
	public int getDesiredClockRate()
	{
		return __desiredClockRate;
	}

	private NullableInteger __desiredDeviceNumber = new NullableInteger();
	/**
	 * Gets the desired device number.
	 * @return The desired device number.
	 */
	public NullableInteger getDesiredDeviceNumber()
	{
		return __desiredDeviceNumber;
	}

	private int __deviceNumber;
	/**
	 * Gets the device number.
	 * @return The device number.
	 */
	public int getDeviceNumber()
	{
		return __deviceNumber;
	}

	private boolean __destroyed = false;
	private Object __destroyedLock = new Object();
	/**
	 * Gets whether this instance has been destroyed.
	 * @return True if this object has been destroyed, otherwise false.
	 */
	public boolean getIsDestroyed()
	{
		synchronized (__destroyedLock)
		{
			return __destroyed;
		}
	}

	private boolean __initialized = false;
	private Object __initializedLock = new Object();
	/**
	 * Gets whether this instance has been initialized.
	 * @return True when this object has been initialized, otherwise false.
	 */
	public boolean getIsInitialized()
	{
		synchronized (__initializedLock)
		{
			return __initialized;
		}
	}

	private boolean __muted;
	private Object __mutedLock = new Object();
	/**
	 * Gets whether this capture provider has been muted by the user.
	 * @return True if the user has called mute(), otherwise false.
	 */
	public boolean getIsMuted()
	{
		return __muted;
	}

	private boolean __running = false;
	private Object __runningLock = new Object();
	/**
	 * Gets whether this capture provider is running.
	 * @return True if this capture provider is running, otherwise false.
	 */
	public boolean getIsRunning()
	{
		synchronized (__runningLock)
		{
			return __running;
		}
	}

	private float __volume = 1f;
	/**
	 * Gets the volume.
	 * @return The volume.
	 */
	public float getVolume()
	{
		return __volume;
	}
	/**
	 * Sets the volume. Negative values are clamped to zero.
	 * @param value The volume.
	 */
	public void setVolume(float value) 
	{
		__volume = MathAssistant.max(value, 0.0f);
	}

	/**
	 * Initializes a new instance of the AudioCaptureProvider class.
	 */
	protected AudioCaptureProvider()
	{
		super();
	}

	/**
	 * Returns an array of available device names.
	 * @return  An array of available device names.
	 */
	public abstract String[] getDeviceNames();

	/**
	 * Returns the label of this capture provider.
	 * @return The label.
	 */
	public abstract String getLabel();

	/**
	 * Runs destroy() at most once per instance; a second call returns false without raising the
	 * disconnected event again.
	 */
	boolean destroyInternal()
	{
		synchronized (__destroyedLock)
		{
			if (__destroyed)
			{
				return false;
			}

			__destroyed = true;

			// destroy() runs while the destroyed lock is held, so getIsDestroyed blocks on other
			// threads until teardown finishes.
			destroy();
		}

		// The event is raised outside the lock and from a local copy, so a listener can query this
		// provider without deadlocking and a concurrent removal cannot null the field mid-check.
		SingleAction<AudioCaptureDisconnectedArgs> onDisconnected = _onDisconnected;
		if (onDisconnected != null)
		{
			AudioCaptureDisconnectedArgs args = new AudioCaptureDisconnectedArgs();
			args.setCaptureProvider(this);
			onDisconnected.invoke(args);
		}

		return true;
	}

	/**
	 * The desired device, clock rate and channels are stored before initialize(args) runs, so
	 * subclasses can read them through the getters during initialization.
	 */
	boolean initializeInternal(AudioCaptureInitializeArgs args)
	{
		synchronized (__initializedLock)
		{
			// Only the first call takes effect; later calls return false and leave the stored
			// desired values unchanged.
			if (__initialized)
			{
				return false;
			}

			__initialized = true;

			__desiredDeviceNumber = args.getDeviceNumber();
			__desiredClockRate = args.getClockRate();
			__desiredChannels = args.getChannels();

			initialize(args);

			return true;
		}
	}

	/**
	 * Mutes this capture provider.
	 * @return True if successful, otherwise false.
	 */
	public boolean mute()
	{
		// The flag flip is guarded so that two concurrent mute calls raise the muted event only
		// once.
		synchronized (__mutedLock)
		{
			if (__muted)
			{
				return false;
			}

			__muted = true;
		}

		SingleAction<AudioCaptureMutedArgs> onMuted = _onMuted;
		if (onMuted != null)
		{
			AudioCaptureMutedArgs args = new AudioCaptureMutedArgs();
			args.setCaptureProvider(this);
			onMuted.invoke(args);
		}

		return true;
	}

	/**
	 * Raises the frame event.
	 * @param buffer The audio buffer.
	 */
	protected void raiseFrame(AudioBuffer buffer)
	{
		raiseFrame(buffer, null);
	}

	/**
	 * Raises the frame event.
	 * @param buffer The audio buffer.
	 * @param peerIds The peer IDs to send this frame to.
	 */
	protected void raiseFrame(AudioBuffer buffer, String[] peerIds)
	{
		// Apply mute.
		if (getIsMuted())
		{
			buffer.mute();
		}

		// Apply volume.
		else if (getVolume() != 1.0f)
		{
			// Samples are treated as 16-bit PCM, two bytes each; an odd buffer length would leave
			// the last byte untouched.
			for (int a = buffer.getIndex(); a < buffer.getIndex() + buffer.getLength(); a += 2)
			{
				float value = SoundUtility.readPcmShort(buffer.getData(), a);
				value *= getVolume();

				// Clamping keeps amplified samples in range; for example 20000 at volume 2.0 gives
				// 40000, which is written as 32767 instead of wrapping negative.
				if (value > Short.MAX_VALUE)
				{
					value = Short.MAX_VALUE;
				}

				if (value < Short.MIN_VALUE)
				{
					value = Short.MIN_VALUE;
				}

				SoundUtility.writePcmShort((short)value, buffer.getData(), a);
			}
		}

		SingleAction<AudioFrameCapturedArgs> onFrame = _onFrame;
		if (onFrame != null)
		{
			AudioFrameCapturedArgs args = new AudioFrameCapturedArgs();
			args.setCaptureProvider(this);
			args.setBuffer(buffer);
			args.setPeerIds(peerIds);
			onFrame.invoke(args);
		}
	}

	/**
	 * Removes the OnDeviceNumberChanged event listener.
	 * @param listener The listener.
	 */
	public void removeOnDeviceNumberChanged(SingleAction<AudioDeviceNumberChangedArgs> listener)
	{
		_onDeviceNumberChanged = Delegate.<AudioDeviceNumberChangedArgs>remove(_onDeviceNumberChanged, listener);
	}

	/**
	 * Removes the OnDisconnected event listener.
	 * @param listener The listener.
	 */
	public void removeOnDisconnected(SingleAction<AudioCaptureDisconnectedArgs> listener)
	{
		_onDisconnected = Delegate.<AudioCaptureDisconnectedArgs>remove(_onDisconnected, listener);
	}

	/**
	 * Removes the OnFrame event listener.
	 * @param listener The listener.
	 */
	public void removeOnFrame(SingleAction<AudioFrameCapturedArgs> listener)
	{
		_onFrame = Delegate.<AudioFrameCapturedArgs>remove(_onFrame, listener);
	}

	/**
	 * Removes the OnMuted event listener.
	 * @param listener The listener.
	 */
	public void removeOnMuted(SingleAction<AudioCaptureMutedArgs> listener)
	{
		_onMuted = Delegate.<AudioCaptureMutedArgs>remove(_onMuted, listener);
	}

	/**
	 * Removes the OnUnmuted event listener.
	 * @param listener The listener.
	 */
	public void removeOnUnmuted(SingleAction<AudioCaptureUnmutedArgs> listener)
	{
		_onUnmuted = Delegate.<AudioCaptureUnmutedArgs>remove(_onUnmuted, listener);
	}

	/**
	 * The change event fires on every call, even when the value equals the current device number.
	 */
	protected void setDeviceNumber(int value)
	{
		int lastDeviceNumber = __deviceNumber;
		__deviceNumber = value;

		SingleAction<AudioDeviceNumberChangedArgs> onDeviceNumberChanged = _onDeviceNumberChanged;
		if (onDeviceNumberChanged != null)
		{
			AudioDeviceNumberChangedArgs args = new AudioDeviceNumberChangedArgs();
			args.setCaptureProvider(this);
			args.setLastDeviceNumber(lastDeviceNumber);
			args.setDeviceNumber(value);
			onDeviceNumberChanged.invoke(args);
		}
	}

	boolean startInternal() throws Exception
	{
		synchronized (__runningLock)
		{
			if (__running)
			{
				return false;
			}

			__running = start();

			return __running;
		}
	}

	boolean stopInternal()
	{
		synchronized (__runningLock)
		{
			if (__running)
			{
				__running = false;

				stop();

				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Switches this capture provider to a new device number.
	 * @param deviceNumber The device number.
	 * @return True if successful, otherwise false.
	 */
	public boolean switchToDeviceNumber(int deviceNumber)
	{
		// Compares against the current device number, not the desired one, so asking for the
		// device already in use neither stops nor restarts capture.
		if (deviceNumber == __deviceNumber)
		{
			return true;
		}

		try
		{
			// The result is ignored, so switching also starts a provider that was not running.
			stopInternal();

			__desiredDeviceNumber = new NullableInteger(deviceNumber);
			return startInternal();
		}
		catch (Exception ex)
		{
			Log.error(StringExtensions.format(
				"Could not switch audio capture to device {0}.",
				IntegerExtensions.toString(deviceNumber)),
				ex);
			return false;
		}
	}

	/**
	 * Unmutes this capture provider.
	 * @return True if successful, otherwise false.
	 */
	public boolean unmute()
	{
		synchronized (__mutedLock)
		{
			if (!__muted)
			{
				return false;
			}

			__muted = false;
		}

		SingleAction<AudioCaptureUnmutedArgs> onUnmuted = _onUnmuted;
		if (onUnmuted != null)
		{
			AudioCaptureUnmutedArgs args = new AudioCaptureUnmutedArgs();
			args.setCaptureProvider(this);
			onUnmuted.invoke(args);
		}

		return true;
	}

	/**
	 * Destroys this audio capture provider.
	 */
	public abstract void destroy();

	/**
	 * Initializes this audio capture provider with the specified arguments.
	 * @param args The initialize arguments.
	 */
	public abstract void initialize(AudioCaptureInitializeArgs args);

	/**
	 * Starts this capture provider.
	 * @return True if successful, otherwise false.
	 * @throws Exception Thrown if an error occurs.
	 */
	public abstract boolean start() throws Exception;

	/**
	 * Stops this capture provider.
	 */
	public abstract void stop();
}
