/*
 * Lets listeners subscribe to text frames, which a subclass pushes out through raiseFrame, and
 * lets start run only once. Subclasses supply the label and the initialize, start, stop and
 * destroy steps.
 */
package fm.icelink.webrtc;

import fm.Delegate;
import fm.DoubleAction;

/** Represents a data-channel capture provider: a source of text frames, such as a remote peer. */
public abstract class DataChannelCaptureProvider {
	private DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> _onFrame;
	private boolean _running;

	public DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> addOnFrame (DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> listener) {
		_onFrame = Delegate.combine (_onFrame, listener);
		return listener;
	}

	public void removeOnFrame (DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> listener) {
		_onFrame = Delegate.remove (_onFrame, listener);
	}

	protected DataChannelCaptureProvider () {
	}

	protected void raiseFrame (DataChannelBuffer buffer) {
		// Reads the listener field once into a local so a remove between the check and the call
		// cannot leave it null; with no listener the frame is dropped.
		DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> onFrame = _onFrame;
		if (onFrame != null) {
			onFrame.invoke (this, buffer);
		}
	}

	/** Runs start() unless already running; returns false then. */
	synchronized boolean startInternal () {
		// Only this method touches the private flag and it never resets it, so start() runs at
		// most once per instance.
		if (_running) {
			return false;
		}
		_running = true;
		start ();
		return true;
	}

	public abstract String getLabel ();

	public abstract void initialize (DataChannelCaptureInitializeArgs args);

	public abstract void start ();

	public abstract void stop ();

	public abstract void destroy ();
}
