package fm.icelink.webrtc;

import fm.BitAssistant;
import fm.Log;
import fm.audio.AndroidRenderer;
import fm.audio.Buffer;
import fm.audio.RenderEvent;

/**
 * Plays audio through the Android speaker: wraps an fm.audio.AndroidRenderer, converting a copy of
 * each frame when the track opened another format than the one given at initialization.
 */
public class AndroidAudioRenderProvider extends AudioRenderProvider implements RenderEvent {
	AndroidRenderer renderer = new AndroidRenderer ();
	private Resampler _resampler;
	private boolean _open;

	public void initialize (AudioRenderInitializeArgs args) throws Exception {
		renderer.initialize (this, args.getClockRate (), args.getChannels ());
		// Set only once initialize has returned, so destroy skips a renderer whose setup threw.
		_open = true;
		if (renderer.getClockRate () != args.getClockRate ()) {
			// Converts from the rate that frames arrive at to the rate the track opened with.
			_resampler = new Resampler (args.getClockRate (), renderer.getClockRate ());
		}
	}

	public void render (AudioBuffer buffer) {
		if (_resampler != null || renderer.getChannels () != getChannels ()) {
			// Works on a copy, so the caller's buffer is not changed.
			buffer = new AudioBuffer (BitAssistant.subArray (buffer.getData (), buffer.getIndex (), buffer.getLength ()));
			if (!Resampler.resampleAndConvert (buffer, _resampler, getChannels (), renderer.getChannels ())) {
				// Frames that cannot be converted are dropped.
				return;
			}
		}
		renderer.render (new Buffer (buffer.getData (), buffer.getIndex (), buffer.getLength ()));
	}

	/** Stops the track, once it was opened. */
	public void destroy () {
		if (_open) {
			renderer.destroy ();
		}
	}

	public void onDebugMessageLogged (String message) {
		Log.debug (message);
	}

	public void onInfoMessageLogged (String message) {
		Log.info (message);
	}

	public void onErrorMessageLogged (String message) {
		Log.error (message);
	}
}
