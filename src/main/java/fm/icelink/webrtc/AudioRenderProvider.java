package fm.icelink.webrtc;

import fm.Delegate;
import fm.LockedRandomizer;
import fm.MathAssistant;
import fm.SingleAction;

/** Represents an audio render provider: a sink for audio, such as a speaker or a remote peer. A muted provider renders nothing, and a volume other than 1 renders a scaled copy. */
public abstract class AudioRenderProvider {
	private SingleAction<AudioRenderMutedArgs> _onMuted;
	private SingleAction<AudioRenderUnmutedArgs> _onUnmuted;

	public SingleAction<AudioRenderMutedArgs> addOnMuted (SingleAction<AudioRenderMutedArgs> listener) {
		// The listener is returned so the caller can hand it to removeOnMuted later.
		_onMuted = Delegate.<AudioRenderMutedArgs>combine (_onMuted, listener);
		return listener;
	}

	public void removeOnMuted (SingleAction<AudioRenderMutedArgs> listener) {
		_onMuted = Delegate.<AudioRenderMutedArgs>remove (_onMuted, listener);
	}

	public SingleAction<AudioRenderUnmutedArgs> addOnUnmuted (SingleAction<AudioRenderUnmutedArgs> listener) {
		_onUnmuted = Delegate.<AudioRenderUnmutedArgs>combine (_onUnmuted, listener);
		return listener;
	}

	public void removeOnUnmuted (SingleAction<AudioRenderUnmutedArgs> listener) {
		_onUnmuted = Delegate.<AudioRenderUnmutedArgs>remove (_onUnmuted, listener);
	}

	private int _clockRate;
	private int _channels;
	/**
	 * At exactly 1 the buffer is rendered as given, with no copy.
	 */
	private float _volume = 1f;
	private boolean _muted;
	private boolean _initialized;
	private boolean _destroyed;
	private final Object _lock = new Object ();

	/** The clock rate given at initialization. */
	public int getClockRate () { return _clockRate; }
	/** The channel count given at initialization. */
	public int getChannels () { return _channels; }
	public float getVolume () { return _volume; }
	/** Sets the volume; negative values are clamped to zero. */
	public void setVolume (float value) { _volume = MathAssistant.max (value, 0.0f); }
	public boolean getIsMuted () { return _muted; }

	protected AudioRenderProvider () {
	}

	/** Stores the clock rate and channels, then runs initialize(args); only the first call takes effect. */
	void initializeInternal (AudioRenderInitializeArgs args) throws Exception {
		synchronized (_lock) {
			// Checked and set under the lock so concurrent calls initialize once; initialize(args)
			// runs outside it, so a second caller may return before it ends.
			if (_initialized) {
				return;
			}
			_initialized = true;
			_clockRate = args.getClockRate ();
			_channels = args.getChannels ();
		}
		initialize (args);
	}

	void renderInternal (AudioBuffer buffer) {
		// A muted provider drops the buffer.
		if (getIsMuted ()) {
			return;
		}
		float volume = getVolume ();
		if (volume != 1.0f) {
			// Scaling into a new array leaves the caller's buffer unchanged.
			byte[] data = new byte[buffer.getLength ()];
			// Samples are 16-bit PCM, two bytes each; a trailing odd byte stays zero.
			for (int i = 0; i + 1 < data.length; i += 2) {
				float value = SoundUtility.readPcmShort (buffer.getData (), buffer.getIndex () + i) * volume;
				// Clamped before the cast, since narrowing a float outside the short range wraps;
				// e.g. volume 2 on 20000 gives 40000, stored as 32767.
				SoundUtility.writePcmShort ((short) Math.max (Short.MIN_VALUE, Math.min (Short.MAX_VALUE, value)), data, i);
			}
			buffer = buffer.clone (data, 0, data.length);
		}
		render (buffer);
	}

	/** Runs destroy() at most once. */
	void destroyInternal () {
		synchronized (_lock) {
			if (_destroyed) {
				return;
			}
			_destroyed = true;
		}
		// destroy() runs outside the lock.
		destroy ();
	}

	/**
	 * Mutes this render provider.
	 * @return True if it was not muted before.
	 */
	public boolean mute () {
		synchronized (_lock) {
			if (_muted) {
				return false;
			}
			_muted = true;
		}
		// Read into a local so a concurrent removal cannot empty it between the check and the
		// call; the event is raised outside the lock.
		SingleAction<AudioRenderMutedArgs> onMuted = _onMuted;
		if (onMuted != null) {
			AudioRenderMutedArgs args = new AudioRenderMutedArgs ();
			args.setRenderProvider (this);
			onMuted.invoke (args);
		}
		return true;
	}

	/**
	 * Unmutes this render provider.
	 * @return True if it was muted before.
	 */
	public boolean unmute () {
		synchronized (_lock) {
			if (!_muted) {
				return false;
			}
			_muted = false;
		}
		// Read into a local for the same reason as in mute().
		SingleAction<AudioRenderUnmutedArgs> onUnmuted = _onUnmuted;
		if (onUnmuted != null) {
			AudioRenderUnmutedArgs args = new AudioRenderUnmutedArgs ();
			args.setRenderProvider (this);
			onUnmuted.invoke (args);
		}
		return true;
	}

	/** Decides at random whether to drop a packet, with the given probability in percent. */
	protected boolean shouldDropPacket (int probability) {
		return LockedRandomizer.next (100) < probability;
	}

	/** Decides at random whether to delay a packet, with the given probability in percent. */
	protected boolean shouldDelayPacket (int probability) {
		return LockedRandomizer.next (100) < probability;
	}

	/** A random delay in milliseconds, from 0 to the maximum. */
	protected int getPacketDelay (int maximum) {
		return LockedRandomizer.next (maximum + 1);
	}

	public abstract void initialize (AudioRenderInitializeArgs args) throws Exception;

	public abstract void render (AudioBuffer buffer);

	public abstract void destroy ();
}
