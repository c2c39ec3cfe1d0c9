package fm.icelink.webrtc;

/**
 * Converts 16-bit PCM from one sample rate to another, for one stream of buffers: it keeps what it
 * needs of each buffer, so that the next one joins without a seam. Going up, it interpolates
 * linearly between input samples; going down, each output sample is the mean of the input over
 * its span, which also keeps out most of what the lower rate can't carry.
 */
public class Resampler {
	private double _step;
	private int _channels;
	private double _position;
	private double _filled;
	private double[] _previous;
	private double[] _sums;

	/**
	 * @param inputRate The sample rate of the buffers given.
	 * @param outputRate The sample rate to turn them to.
	 */
	public Resampler (int inputRate, int outputRate) throws Exception {
		if (inputRate <= 0 || outputRate <= 0) {
			throw new Exception ("Sample rates must be positive.");
		}
		// This is input frames per output frame. For example, 48000 to 16000 gives 3 (averaging),
		// and 8000 to 48000 gives 1/6 (interpolating).
		_step = (double)inputRate / outputRate;
	}

	/**
	 * Converts a buffer in place: the resampler, if any, changes its rate, and mono becomes stereo
	 * (each sample twice) or stereo mono (the mean of the two). Returns false if the buffer can't be
	 * converted: other channel counts, or a length that isn't whole frames.
	 */
	public static boolean resampleAndConvert (AudioBuffer buffer, Resampler resampler, int inputChannels, int outputChannels) {
		if (inputChannels == outputChannels) {
			return resampler == null || resampler.resample (buffer, inputChannels);
		}
		if (inputChannels == 2 && outputChannels == 1) {
			// Mixing to mono first means the resampler only has to handle one channel.
			return buffer.convertStereoToMono () && (resampler == null || resampler.resample (buffer, 1));
		}
		if (inputChannels == 1 && outputChannels == 2) {
			// The resampler runs before widening to stereo, so a mono-to-stereo resampler always
			// sees one channel.
			return (resampler == null || resampler.resample (buffer, 1)) && buffer.convertMonoToStereo ();
		}
		return false;
	}

	private synchronized boolean resample (AudioBuffer buffer, int channels) {
		if (channels <= 0 || buffer.getLength () % (2 * channels) != 0) {
			return false;
		}
		// With equal rates the buffer is left as it is, but only after the whole-frame check.
		if (_step == 1) {
			return true;
		}
		// State is kept per channel count. If one resampler sees a different count, its carried
		// position and partial sums restart, which leaves a seam.
		if (channels != _channels) {
			_channels = channels;
			_previous = new double[channels];
			_sums = new double[channels];
			_position = 0;
			_filled = 0;
		}
		int frames = buffer.getLength () / (2 * channels);
		// This gives room for the frames carried in from the last buffer plus rounding. For
		// example, 960 frames at step 3 give 962 / 3 = 320, plus 2, so 322 frames.
		byte[] output = new byte[((int)((frames + 2) / _step) + 2) * 2 * channels];
		int outputLength = (_step < 1) ? interpolate (buffer, frames, output) : average (buffer, frames, output);
		buffer.setData (output);
		buffer.setIndex (0);
		buffer.setLength (outputLength);
		return true;
	}

	private double sample (AudioBuffer buffer, int frame, int channel) {
		// Frame -1 is the last frame of the buffer before. Before the first buffer it reads 0 from
		// the new array.
		return (frame < 0) ? _previous[channel] : SoundUtility.readPcmShort (buffer.getData (), buffer.getIndex () + 2 * (frame * _channels + channel));
	}

	/** Upsampling: output frames lie _step apart, each between two input frames; the frame before this buffer's first is the last one of the buffer before. */
	private int interpolate (AudioBuffer buffer, int frames, byte[] output) {
		int length = 0;
		// The loop stops before the last frame because each output needs frame + 1. The next
		// buffer finishes the span using frame -1.
		for (; _position < frames - 1; _position += _step) {
			int frame = (int)Math.floor (_position);
			double fraction = _position - frame;
			for (int c = 0; c < _channels; c++) {
				double a = sample (buffer, frame, c);
				length = write (a + (sample (buffer, frame + 1, c) - a) * fraction, output, length);
			}
		}
		// This carries the position into the next buffer. For example, with step 0.5 and 4 frames
		// the loop stops at 3.0, and the next buffer starts at -1.0, which is the saved last
		// frame.
		_position -= frames;
		// An empty buffer leaves the saved frame and the position as they were.
		for (int c = 0; c < _channels && frames > 0; c++) {
			_previous[c] = sample (buffer, frames - 1, c);
		}
		return length;
	}

	/** Downsampling: each input frame weighs 1, each output frame is the mean over _step input frames, split across its ends. */
	private int average (AudioBuffer buffer, int frames, byte[] output) {
		int length = 0;
		for (int frame = 0; frame < frames; frame++) {
			double remaining = 1;
			// The tolerance keeps floating error from splitting a frame into a tiny leftover.
			while (remaining > 1e-9) {
				double take = Math.min (remaining, _step - _filled);
				for (int c = 0; c < _channels; c++) {
					_sums[c] += sample (buffer, frame, c) * take;
				}
				_filled += take;
				remaining -= take;
				// A frame can be split across two outputs. For example, at step 1.5, frame 1 gives
				// 0.5 to the first output and 0.5 to the second.
				if (_filled >= _step - 1e-9) {
					for (int c = 0; c < _channels; c++) {
						length = write (_sums[c] / _step, output, length);
						_sums[c] = 0;
					}
					_filled = 0;
				}
			}
		}
		return length;
	}

	private static int write (double value, byte[] output, int length) {
		// The value is clamped before the cast, so loud values saturate instead of wrapping
		// around.
		SoundUtility.writePcmShort ((short)Math.max (Short.MIN_VALUE, Math.min (Short.MAX_VALUE, Math.round (value))), output, length);
		return length + 2;
	}
}
