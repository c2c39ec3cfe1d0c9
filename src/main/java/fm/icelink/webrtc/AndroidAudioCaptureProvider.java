package fm.icelink.webrtc;

import android.content.Context;

import fm.Log;
import fm.audio.AndroidCapturer;
import fm.audio.Buffer;
import fm.audio.CaptureEvent;

/**
 * Captures audio from the Android microphone: wraps an fm.audio.AndroidCapturer, registers itself
 * as its CaptureEvent listener and raises each buffer read as a frame, at the desired clock rate
 * and channels (resampled and converted when the device opened another format).
 */
public class AndroidAudioCaptureProvider extends AudioCaptureProvider implements CaptureEvent {
	AndroidCapturer capturer;
	private Exception _failure;
	private Resampler _resampler;

	/**
	 * Create a new Android audio capture provider. Without the RECORD_AUDIO permission the capturer
	 * can't be made, and that is logged and thrown by initialize.
	 * @param context The Android application context.
	 */
	public AndroidAudioCaptureProvider (Context context) {
		// A failure is kept rather than thrown, so construction succeeds and initialize reports
		// the failure.
		try {
			capturer = new AndroidCapturer (context);
		} catch (Exception ex) {
			_failure = ex;
			Log.error ("Could not create Android audio capturer.", ex);
		}
	}

	public void initialize (AudioCaptureInitializeArgs args) {
		if (capturer == null) {
			// Only reached after the constructor failed, so _failure is set.
			throw new RuntimeException (_failure.getMessage (), _failure);
		}
		capturer.setDesiredClockRate (getDesiredClockRate ());
		capturer.setDesiredChannels (getDesiredChannels ());
		capturer.initialize (this);
	}

	public boolean start () throws Exception {
		boolean result = capturer.start ();
		// Copied after start runs, so it reflects the start just made.
		setDeviceNumber (capturer.getDeviceNumber ());
		return result;
	}

	public void stop () {
		capturer.stop ();
	}

	public void destroy () {
		capturer.destroy ();
	}

	public String[] getDeviceNames () {
		return capturer.getDeviceNames ();
	}

	public String getLabel () {
		return capturer.getLabel ();
	}

	/** Called on the capture thread. */
	public void onBufferCaptured (Buffer buffer) {
		try {
			AudioBuffer audioBuffer = new AudioBuffer (buffer.getData (), buffer.getIndex (), buffer.getLength ());
			// Built once on the first buffer and then kept; the device rate is compared only at
			// that point.
			if (_resampler == null && capturer.getClockRate () != getDesiredClockRate ()) {
				_resampler = new Resampler (capturer.getClockRate (), getDesiredClockRate ());
			}
			// False drops the frame.
			if (Resampler.resampleAndConvert (audioBuffer, _resampler, capturer.getChannels (), getDesiredChannels ())) {
				raiseFrame (audioBuffer);
			}
		} catch (Exception ex) {
			// Caught so that one bad buffer is logged without ending the capture callbacks.
			Log.error ("Could not process captured Android audio.", ex);
		}
	}

	public void onInfoMessageLogged (String message) {
		Log.info (message);
	}

	public void onWarnMessageLogged (String message) {
		Log.warn (message);
	}

	public void onErrorMessageLogged (String message) {
		Log.error (message);
	}
}
