package fm.icelink.webrtc;

import fm.BitAssistant;
import fm.Delegate;
import fm.IntegerExtensions;
import fm.Log;
import fm.NullableInteger;
import fm.SingleAction;
import fm.StringExtensions;

/** Represents a video capture provider: the video twin of AudioCaptureProvider, with preview muting, front and rear devices, and capture size and frame rate. */
public abstract class VideoCaptureProvider extends CaptureProvider {
	private SingleAction<VideoDeviceNumberChangedArgs> _onDeviceNumberChanged;
	private SingleAction<VideoCaptureDisconnectedArgs> _onDisconnected;
	private SingleAction<VideoFrameCapturedArgs> _onFrame;
	private SingleAction<VideoCaptureMutedArgs> _onMuted;
	private SingleAction<VideoCaptureUnmutedArgs> _onUnmuted;

	public SingleAction<VideoDeviceNumberChangedArgs> addOnDeviceNumberChanged (SingleAction<VideoDeviceNumberChangedArgs> listener) {
		// Returns the listener itself so that the caller can keep it to remove it later.
		_onDeviceNumberChanged = Delegate.<VideoDeviceNumberChangedArgs>combine (_onDeviceNumberChanged, listener);
		return listener;
	}

	public void removeOnDeviceNumberChanged (SingleAction<VideoDeviceNumberChangedArgs> listener) {
		_onDeviceNumberChanged = Delegate.<VideoDeviceNumberChangedArgs>remove (_onDeviceNumberChanged, listener);
	}

	public SingleAction<VideoCaptureDisconnectedArgs> addOnDisconnected (SingleAction<VideoCaptureDisconnectedArgs> listener) {
		_onDisconnected = Delegate.<VideoCaptureDisconnectedArgs>combine (_onDisconnected, listener);
		return listener;
	}

	public void removeOnDisconnected (SingleAction<VideoCaptureDisconnectedArgs> listener) {
		_onDisconnected = Delegate.<VideoCaptureDisconnectedArgs>remove (_onDisconnected, listener);
	}

	public SingleAction<VideoFrameCapturedArgs> addOnFrame (SingleAction<VideoFrameCapturedArgs> listener) {
		_onFrame = Delegate.<VideoFrameCapturedArgs>combine (_onFrame, listener);
		return listener;
	}

	public void removeOnFrame (SingleAction<VideoFrameCapturedArgs> listener) {
		_onFrame = Delegate.<VideoFrameCapturedArgs>remove (_onFrame, listener);
	}

	public SingleAction<VideoCaptureMutedArgs> addOnMuted (SingleAction<VideoCaptureMutedArgs> listener) {
		_onMuted = Delegate.<VideoCaptureMutedArgs>combine (_onMuted, listener);
		return listener;
	}

	public void removeOnMuted (SingleAction<VideoCaptureMutedArgs> listener) {
		_onMuted = Delegate.<VideoCaptureMutedArgs>remove (_onMuted, listener);
	}

	public SingleAction<VideoCaptureUnmutedArgs> addOnUnmuted (SingleAction<VideoCaptureUnmutedArgs> listener) {
		_onUnmuted = Delegate.<VideoCaptureUnmutedArgs>combine (_onUnmuted, listener);
		return listener;
	}

	public void removeOnUnmuted (SingleAction<VideoCaptureUnmutedArgs> listener) {
		_onUnmuted = Delegate.<VideoCaptureUnmutedArgs>remove (_onUnmuted, listener);
	}

	/**
	 * initializeInternal and switchToDeviceNumber replace this value, not change it.
	 */
	private NullableInteger _desiredDeviceNumber = new NullableInteger ();
	private int _desiredWidth;
	private int _desiredHeight;
	private int _desiredFrameRate;
	/**
	 * The device reported by the last setDeviceNumber call, 0 before any call.
	 */
	private int _deviceNumber;
	private VideoCaptureInitializeArgs _initializeArgs;

	/** The device asked for at initialization or by the last switch; without a value the provider picks one. */
	public NullableInteger getDesiredDeviceNumber () { return _desiredDeviceNumber; }
	public int getDesiredWidth () { return _desiredWidth; }
	public int getDesiredHeight () { return _desiredHeight; }
	public int getDesiredFrameRate () { return _desiredFrameRate; }
	public int getDeviceNumber () { return _deviceNumber; }

	private boolean _destroyed = false;
	private final Object _destroyedLock = new Object ();
	private boolean _initialized = false;
	private final Object _initializedLock = new Object ();
	private boolean _muted = false;
	private boolean _previewMuted = false;
	private final Object _mutedLock = new Object ();
	private boolean _running = false;
	private final Object _runningLock = new Object ();

	public boolean getIsDestroyed () {
		synchronized (_destroyedLock) {
			return _destroyed;
		}
	}

	public boolean getIsInitialized () {
		synchronized (_initializedLock) {
			return _initialized;
		}
	}

	public boolean getIsMuted () {
		return _muted;
	}

	public boolean getIsPreviewMuted () {
		return _previewMuted;
	}

	public boolean getIsRunning () {
		synchronized (_runningLock) {
			return _running;
		}
	}

	protected VideoCaptureProvider () {
		super ();
	}

	/** Runs destroy() at most once, then raises the disconnected event. */
	boolean destroyInternal () {
		synchronized (_destroyedLock) {
			if (_destroyed) {
				return false;
			}
			_destroyed = true;
			// destroy() runs under the lock. The event is raised after the lock is released, so
			// listeners don't hold up other threads.
			destroy ();
		}
		// Copied once so that the null check and the invoke see the same delegate, even if
		// listeners change in between.
		SingleAction<VideoCaptureDisconnectedArgs> onDisconnected = _onDisconnected;
		if (onDisconnected != null) {
			VideoCaptureDisconnectedArgs args = new VideoCaptureDisconnectedArgs ();
			args.setCaptureProvider (this);
			onDisconnected.invoke (args);
		}
		return true;
	}

	/** Stores the desired device, size and frame rate, then runs initialize(args); only the first call takes effect. */
	boolean initializeInternal (VideoCaptureInitializeArgs args) {
		synchronized (_initializedLock) {
			if (_initialized) {
				return false;
			}
			_initialized = true;
			// Kept so that switchParameters can run initialize again with a new size.
			_initializeArgs = args;
			_desiredDeviceNumber = args.getDeviceNumber ();
			_desiredWidth = args.getWidth ();
			_desiredHeight = args.getHeight ();
			_desiredFrameRate = args.getFrameRate ();
			initialize (args);
			return true;
		}
	}

	/**
	 * Mutes this capture provider: frames are blacked out until it is unmuted.
	 * @return True if it was not muted before.
	 */
	public boolean mute () {
		synchronized (_mutedLock) {
			if (_muted) {
				return false;
			}
			// Only the call that changes the state raises the event, so repeated mutes raise
			// nothing.
			_muted = true;
		}
		SingleAction<VideoCaptureMutedArgs> onMuted = _onMuted;
		if (onMuted != null) {
			VideoCaptureMutedArgs args = new VideoCaptureMutedArgs ();
			args.setCaptureProvider (this);
			onMuted.invoke (args);
		}
		return true;
	}

	/**
	 * Unmutes this capture provider.
	 * @return True if it was muted before.
	 */
	public boolean unmute () {
		synchronized (_mutedLock) {
			if (!_muted) {
				return false;
			}
			_muted = false;
		}
		SingleAction<VideoCaptureUnmutedArgs> onUnmuted = _onUnmuted;
		if (onUnmuted != null) {
			VideoCaptureUnmutedArgs args = new VideoCaptureUnmutedArgs ();
			args.setCaptureProvider (this);
			onUnmuted.invoke (args);
		}
		return true;
	}

	/**
	 * Mutes the local preview; capture goes on.
	 * @return True if the preview was not muted before.
	 */
	public boolean mutePreview () {
		synchronized (_mutedLock) {
			if (_previewMuted) {
				return false;
			}
			// Preview muting raises no event and leaves frames alone, because raiseFrame only
			// checks the capture mute.
			_previewMuted = true;
			return true;
		}
	}

	/**
	 * Unmutes the local preview.
	 * @return True if the preview was muted before.
	 */
	public boolean unmutePreview () {
		synchronized (_mutedLock) {
			if (!_previewMuted) {
				return false;
			}
			_previewMuted = false;
			return true;
		}
	}

	protected void raiseFrame (VideoBuffer buffer) {
		raiseFrame (buffer, null);
	}

	/**
	 * Raises the frame event; a muted provider blacks the frame out in place first.
	 * @param buffer The video buffer.
	 * @param peerIds The peer IDs to send this frame to, or null for all.
	 */
	protected void raiseFrame (VideoBuffer buffer, String[] peerIds) {
		if (getIsMuted ()) {
			// The caller's buffer itself is overwritten.
			blacken (buffer);
		}
		SingleAction<VideoFrameCapturedArgs> onFrame = _onFrame;
		if (onFrame != null) {
			VideoFrameCapturedArgs args = new VideoFrameCapturedArgs ();
			args.setCaptureProvider (this);
			args.setBuffer (buffer);
			args.setPeerIds (peerIds);
			onFrame.invoke (args);
		}
	}

	/** Black in a YUV format is luma 0 and chroma 128 (the luma is the first plane, or the first rows of a single plane); in the other formats every byte is 0. */
	private static void blacken (VideoBuffer buffer) {
		VideoFormat format = buffer.getFormat ();
		boolean yuv = format == VideoFormat.I420 || format == VideoFormat.YV12 || format == VideoFormat.NV12 || format == VideoFormat.NV21;
		VideoPlane[] planes = buffer.getPlanes ();
		// A buffer without planes is left as it is.
		for (int i = 0; planes != null && i < planes.length; i++) {
			VideoPlane plane = planes[i];
			int length = plane.getLength ();
			int luma = length;
			// In planar YUV every plane after the first is chroma, so all of it is set to 128.
			if (yuv && i > 0) {
				luma = 0;
			} else if (yuv && planes.length == 1) {
				// In single-plane YUV, luma is the first stride × height bytes, using the width
				// when no stride is set. For example, NV12 at 640x480 gives 307200 bytes of 0,
				// then 153600 bytes of 128.
				luma = Math.min (length, (plane.getStride () > 0 ? plane.getStride () : buffer.getWidth ()) * buffer.getHeight ());
			}
			BitAssistant.set (plane.getData (), plane.getIndex (), luma, (byte) 0);
			BitAssistant.set (plane.getData (), plane.getIndex () + luma, length - luma, (byte) 128);
		}
	}

	/** Sets the device number; the change event fires on every call. */
	protected void setDeviceNumber (int value) {
		int lastDeviceNumber = _deviceNumber;
		_deviceNumber = value;
		SingleAction<VideoDeviceNumberChangedArgs> onDeviceNumberChanged = _onDeviceNumberChanged;
		if (onDeviceNumberChanged != null) {
			VideoDeviceNumberChangedArgs args = new VideoDeviceNumberChangedArgs ();
			args.setCaptureProvider (this);
			args.setLastDeviceNumber (lastDeviceNumber);
			args.setDeviceNumber (value);
			onDeviceNumberChanged.invoke (args);
		}
	}

	boolean startInternal () throws Exception {
		synchronized (_runningLock) {
			if (_running) {
				return false;
			}
			// start() runs under the lock. If it returns false or throws, the provider stays
			// marked not running.
			_running = start ();
			return _running;
		}
	}

	boolean stopInternal () {
		synchronized (_runningLock) {
			if (!_running) {
				return false;
			}
			// Marked stopped before stop() runs, so the flag is clear even if stop() fails.
			_running = false;
			stop ();
			return true;
		}
	}

	/**
	 * Switches this capture provider to a new device number, restarting capture.
	 * @param deviceNumber The device number.
	 * @return True if successful, otherwise false.
	 */
	public boolean switchToDeviceNumber (int deviceNumber) {
		// This compares against the device in use, not the desired one. Asking for the same device
		// restarts nothing, even if capture is stopped.
		if (deviceNumber == _deviceNumber) {
			return true;
		}
		try {
			// The result is ignored, so switching a stopped provider starts it.
			stopInternal ();
			// A new value object replaces the one that came with the initialize args.
			_desiredDeviceNumber = new NullableInteger (deviceNumber);
			return startInternal ();
		} catch (Exception ex) {
			Log.error (StringExtensions.format ("Could not switch video capture to device {0}.", IntegerExtensions.toString (deviceNumber)), ex);
			return false;
		}
	}

	/**
	 * Switches this capture provider to a new size and frame rate (a frame rate of 0 keeps the current one), initializing it again and restarting capture.
	 * @return True if successful, otherwise false.
	 */
	public boolean switchParameters (int width, int height, int frameRate) {
		try {
			stopInternal ();
			_desiredWidth = width;
			_desiredHeight = height;
			// A frame rate of 0 or less keeps the current one.
			if (frameRate > 0) {
				_desiredFrameRate = frameRate;
			}
			if (_initializeArgs != null) {
				_initializeArgs.setWidth (_desiredWidth);
				_initializeArgs.setHeight (_desiredHeight);
				_initializeArgs.setFrameRate (_desiredFrameRate);
				// This calls initialize directly, since initializeInternal takes effect only once.
				initialize (_initializeArgs);
			}
			// Like a device switch, this starts capture even if it was stopped before.
			return startInternal ();
		} catch (Exception ex) {
			Log.error (StringExtensions.format ("Could not switch video capture to {0}x{1}.", IntegerExtensions.toString (width), IntegerExtensions.toString (height)), ex);
			return false;
		}
	}

	public abstract String[] getDeviceNames ();

	public abstract String getLabel ();

	/** The view that shows the local preview, or null without one. */
	public abstract Object getPreviewControl ();

	public abstract int getFrontDeviceNumber ();

	public abstract int getRearDeviceNumber ();

	public abstract void destroy ();

	public abstract void initialize (VideoCaptureInitializeArgs args);

	public abstract boolean start () throws Exception;

	public abstract void stop ();
}
