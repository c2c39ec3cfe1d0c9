package fm.icelink.webrtc;

/** Represents a data-channel render provider: a sink for text frames, such as a remote peer. */
public abstract class DataChannelRenderProvider {
	private boolean _initialized;

	protected DataChannelRenderProvider () {
	}

	/** Runs initialize(args) once; later calls do nothing. */
	synchronized void initializeInternal (DataChannelRenderInitializeArgs args) {
		if (!_initialized) {
			// Set before initialize runs and under the lock, so concurrent callers run it once,
			// and a failing initialize is never retried.
			_initialized = true;
			initialize (args);
		}
	}

	public abstract void initialize (DataChannelRenderInitializeArgs args);

	/** Renders a frame and returns the bytes sent, or -1 on failure. */
	public abstract int render (DataChannelBuffer buffer);

	public abstract void destroy ();
}
