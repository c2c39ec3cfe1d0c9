package fm.icelink.webrtc;

import fm.Delegate;
import fm.LockedRandomizer;
import fm.SingleAction;

/** Represents a video render provider: a sink for video, such as a view or a remote peer; getControl() is the view, if any. A muted provider renders nothing. */
public abstract class VideoRenderProvider {
	private SingleAction<VideoRenderMutedArgs> _onMuted;
	private SingleAction<VideoRenderUnmutedArgs> _onUnmuted;

	public SingleAction<VideoRenderMutedArgs> addOnMuted (SingleAction<VideoRenderMutedArgs> listener) {
		// Returns the listener so the caller can keep it and later pass it to removeOnMuted.
		_onMuted = Delegate.<VideoRenderMutedArgs>combine (_onMuted, listener);
		return listener;
	}

	public void removeOnMuted (SingleAction<VideoRenderMutedArgs> listener) {
		_onMuted = Delegate.<VideoRenderMutedArgs>remove (_onMuted, listener);
	}

	public SingleAction<VideoRenderUnmutedArgs> addOnUnmuted (SingleAction<VideoRenderUnmutedArgs> listener) {
		_onUnmuted = Delegate.<VideoRenderUnmutedArgs>combine (_onUnmuted, listener);
		return listener;
	}

	public void removeOnUnmuted (SingleAction<VideoRenderUnmutedArgs> listener) {
		_onUnmuted = Delegate.<VideoRenderUnmutedArgs>remove (_onUnmuted, listener);
	}

	private boolean _muted;
	private boolean _initialized;
	private boolean _destroyed;
	private final Object _lock = new Object ();

	public boolean getIsMuted () { return _muted; }

	protected VideoRenderProvider () {
	}

	/** Runs initialize(args); only the first call takes effect. */
	void initializeInternal (VideoRenderInitializeArgs args) {
		// Only the flag is checked and set under the lock. initialize runs outside it, so a
		// concurrent second call returns at once, possibly before initialize has finished.
		synchronized (_lock) {
			if (_initialized) {
				return;
			}
			_initialized = true;
		}
		initialize (args);
	}

	void renderInternal (VideoBuffer buffer) {
		// The flag is read without the lock, so a frame that has passed this check still renders
		// if mute happens right after.
		if (getIsMuted ()) {
			return;
		}
		render (buffer);
	}

	/** Runs destroy() at most once. */
	void destroyInternal () {
		// Does not check _initialized, so destroy runs even for a provider that was never
		// initialized.
		synchronized (_lock) {
			if (_destroyed) {
				return;
			}
			_destroyed = true;
		}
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
		// The listener is copied to a local so that a concurrent remove cannot null it between the
		// check and the call. It runs outside the lock, so a listener may call mute or unmute
		// again without blocking.
		SingleAction<VideoRenderMutedArgs> onMuted = _onMuted;
		if (onMuted != null) {
			VideoRenderMutedArgs args = new VideoRenderMutedArgs ();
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
		SingleAction<VideoRenderUnmutedArgs> onUnmuted = _onUnmuted;
		if (onUnmuted != null) {
			VideoRenderUnmutedArgs args = new VideoRenderUnmutedArgs ();
			args.setRenderProvider (this);
			onUnmuted.invoke (args);
		}
		return true;
	}

	/** Decides at random whether to drop a packet, with the given probability in percent. */
	protected boolean shouldDropPacket (int probability) {
		// The draw is 0 to 99, so 0 never drops and 100 or more always drops. For example, 25
		// drops when the draw is 0 to 24.
		return LockedRandomizer.next (100) < probability;
	}

	/** Decides at random whether to delay a packet, with the given probability in percent. */
	protected boolean shouldDelayPacket (int probability) {
		return LockedRandomizer.next (100) < probability;
	}

	/** A random delay in milliseconds, from 0 to the maximum. */
	protected int getPacketDelay (int maximum) {
		// The + 1 lets the maximum itself be drawn; for example, 50 gives 0 to 50 inclusive.
		return LockedRandomizer.next (maximum + 1);
	}

	/**
	 * Reached through initializeInternal, which runs it at most once.
	 */
	public abstract void initialize (VideoRenderInitializeArgs args);

	public abstract void render (VideoBuffer buffer);

	public abstract void destroy ();

	/** The view this provider renders into, or null. */
	public abstract Object getControl ();
}
