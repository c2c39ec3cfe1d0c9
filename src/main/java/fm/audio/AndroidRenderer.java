package fm.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Locale;

/**
 * Plays 16-bit PCM through a streaming AudioTrack. render() fills a byte ring buffer, and
 * RenderThread drains it in fixed chunks on a wall-clock schedule.
 */
public class AndroidRenderer {
	private static int defaultAudioStreamType = AudioManager.STREAM_MUSIC;

	public static int getDefaultAudioStreamType() {
		return defaultAudioStreamType;
	}

	public static void setDefaultAudioStreamType(int value) {
		defaultAudioStreamType = value;
	}

	private int audioStreamType;

	public int getAudioStreamType() {
		return audioStreamType;
	}

	public void setAudioStreamType(int value) {
		audioStreamType = value;
	}

	public AndroidRenderer() {
		setAudioStreamType(getDefaultAudioStreamType());
	}

	private int desiredClockRate;
	private int desiredChannels;

	public int getDesiredClockRate() {
		return desiredClockRate;
	}

	public int getDesiredChannels() {
		return desiredChannels;
	}

	private int clockRate;
	private int channels;

	public int getClockRate() {
		return clockRate;
	}

	public int getChannels() {
		return channels;
	}

	RenderEvent event;
	AudioTrack track;
	/**
	 * Every byte-to-millisecond conversion divides by clockRate * channels * bytesPerSample.
	 */
	int bytesPerSample = 2;
	/**
	 * Must stay declared above bufferMillis, whose initializer doubles it to 400 ms. That doubled
	 * value is fixed at construction.
	 */
	int underrunThresholdMillis = 200;

	/**
	 * Tries formats in the same order as the capturer. Throws only after every rate and channel
	 * combination has failed.
	 */
	public void initialize(RenderEvent event, int desiredClockRate, int desiredChannels) throws Exception {
		this.event = event;

		this.desiredClockRate = desiredClockRate;
		this.desiredChannels = desiredChannels;

		// List all possible clock rates and channel layouts to try them all
		// Add the desired clock rate and channels count to the top of the list
		int[] clockRates;

		if (desiredClockRate == 48000) {
			clockRates = new int[] { 48000, 32000, 16000, 8000, 44100 };
		} else if (desiredClockRate == 32000) {
			clockRates = new int[] { 32000, 16000, 8000, 48000, 44100 };
		} else if (desiredClockRate == 16000) {
			clockRates = new int[] { 16000, 8000, 32000, 48000, 44100 };
		} else if (desiredClockRate == 8000) {
			clockRates = new int[] { 8000, 16000, 32000, 48000, 44100 };
		} else if (desiredClockRate == 44100) {
			clockRates = new int[] { 44100, 48000, 32000, 16000, 8000 };
		} else {
			clockRates = new int[] { desiredClockRate, 48000, 32000, 16000, 8000, 44100 };
		}

		int[] channelsCounts;

		if (desiredChannels == 2) {
			channelsCounts = new int[] { 2, 1 };
		} else if (desiredChannels == 1) {
			channelsCounts = new int[] { 1, 2 };
		} else {
			channelsCounts = new int[] { desiredChannels, 2, 1 };
		}

		for (int clockRate : clockRates) {
			for (int channelsCount : channelsCounts) {

				try {
					openTrack(clockRate, channelsCount);
					event.onInfoMessageLogged(String.format(Locale.getDefault(), "Audio render: %dHz, %d channels", clockRate, channelsCount));
					return;
				} catch (Exception e) {
					event.onErrorMessageLogged(String.format(Locale.getDefault(), "Audio render format not supported: %dHz, %d channels", clockRate, channelsCount));
				}
			}
		}

		throw new Exception("No audio formats available to render audio.");
	}

	// Define play buffer parameters
	private int bufferMillis = underrunThresholdMillis * 2;
	// Define factor of the buffer size to wait before playing audio (to avoid
	// underrun at start)
	int startPlayChunks = 2;

	/**
	 * Sizes the chunk and ring buffer for one format, creates the track and starts RenderThread.
	 * Throws to reject the format.
	 */
	private void openTrack(int clockRate, int channels) throws Exception {

		// Define audio channel configuration
		int channelConfig = AudioFormat.CHANNEL_OUT_MONO;

		if (channels != 1) {
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		}

		// Define PCM 16 bit encoding
		int encodingPCM16 = AudioFormat.ENCODING_PCM_16BIT;

		// Get buffer size
		int bufferSize = AudioTrack.getMinBufferSize(clockRate, channelConfig, encodingPCM16);

		// Calculate the play buffer chunk size
		chunkSize = bufferSize / (startPlayChunks);
		// Integer division truncates. For example, a 7680-byte minimum at 48000 Hz stereo gives a
		// 3840-byte chunk, and 3840 * 1000 / 192000 = 20 ms.
		chunkMillis = (chunkSize * 1000) / (clockRate * channels * bytesPerSample);

		// Reset read and write positions as well as count
		readPos = 0;
		writePos = 0;
		readCount = 0;
		writeCount = 0;

		// Calculate the correct play buffer size to account for total buffer
		// time and number of channels
		int size = (clockRate * channels * bytesPerSample * (bufferMillis)) / (1000);
		// At 48000 Hz stereo this is 48000 * 2 * 2 * 400 / 1000 = 76800 bytes, or 400 ms of audio.
		buffer = new byte[size];

		// Create audio play stream
		track = new AudioTrack(getAudioStreamType(), clockRate, channelConfig, encodingPCM16, bufferSize, AudioTrack.MODE_STREAM);

		// Check that it was possible to create a play track
		if (track.getState() != AudioTrack.STATE_INITIALIZED) {
			throw new Exception("Could not start audio render using specified configuration.");
		}

		// Set only after the track has initialised, so a rejected format leaves the previous
		// values in place.
		this.clockRate = clockRate;
		this.channels = channels;

		// Start playback thread
		thread = new RenderThread(this, clockRate, channels);
		// finished is cleared before the thread starts, and destroy() waits for the thread to set
		// it again.
		running = true;
		finished = false;
		thread.start();
	}

	// Define ring buffer parameters
	private byte[] buffer;
	private int writePos;
	private int readPos;
	/**
	 * Running totals that never wrap. Their difference is the number of unread bytes, and
	 * writeCount alone drives the start-up threshold in RenderThread.
	 */
	volatile long writeCount;
	volatile long readCount;
	// Define play buffer parameters
	int chunkSize;
	int chunkMillis;
	// Define flags and threading
	private Thread thread;
	boolean running;
	boolean finished;

	/**
	 * Blocks until RenderThread has left its loop and stopped the track, so release() runs only
	 * after that thread is done writing.
	 */
	public void destroy() {
		running = false;

		while (thread != null && !finished) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				// Do nothing
			}

		}

		if (track != null) {
			track.release();
		}
	}

	/**
	 * Method to render audio to the speakers or headphone.
	 */
	public void render(Buffer buf) {
		// Check if audio buffer has enough space to add new buffer or else drop
		// the exceeding audio
		if (buf.getLength() + (int) (writeCount - readCount) <= buffer.length) {
			writeToBuffer(buf.getData(), buf.getIndex(), buf.getLength());
		} else {
			// The whole buffer is dropped, never part of it. The logged value is its duration, so
			// 3840 bytes at 48000 Hz stereo logs 20 ms.
			event.onDebugMessageLogged(String.format(Locale.getDefault(), "Audio buffer overrun. Dropping %dms of data.", (buf.getLength() * 1000) / (clockRate * channels * bytesPerSample)));
		}
	}

	/**
	 * Copies count bytes starting at writePos and splits the copy at the array end. The caller
	 * must keep count within the free space, as render() does, or unread data is overwritten.
	 */
	private void writeToBuffer(byte[] data, int index, int count) {

		// Check if buffer wraps around or not
		if (writePos + count < buffer.length) {
			// Copy current data into local buffer
			System.arraycopy(data, index, buffer, writePos, count);
			writePos += count;
		} else {
			// Number of samples before wrapping around
			int samplesBeforeWrap = buffer.length - writePos;
			System.arraycopy(data, index, buffer, writePos, samplesBeforeWrap);
			writePos = 0;
			// Number of samples after wrapping around
			int samplesAfterWrap = count - samplesBeforeWrap;
			System.arraycopy(data, index + samplesBeforeWrap, buffer, writePos, samplesAfterWrap);
			writePos += samplesAfterWrap;
		}

		// Check if the end of the buffer has been reached
		if (writePos == buffer.length)
			writePos = 0;

		// Increment write count
		writeCount += count;
	}

	/**
	 * Read side of the ring, used by RenderThread. count must not exceed writeCount - readCount,
	 * which RenderThread checks before each call.
	 */
	final void readFromBuffer(byte[] data, int index, int count) {
		// Check if buffer wraps around or not
		if (readPos + count < buffer.length) {
			// Copy current data into local buffer
			System.arraycopy(buffer, readPos, data, index, count);
			readPos += count;
		} else {
			// Number of samples before wrapping around
			int samplesBeforeWrap = buffer.length - readPos;
			System.arraycopy(buffer, readPos, data, index, samplesBeforeWrap);
			readPos = 0;
			// Number of samples after wrapping around
			int samplesAfterWrap = count - samplesBeforeWrap;
			System.arraycopy(buffer, readPos, data, index + samplesBeforeWrap, samplesAfterWrap);
			readPos += samplesAfterWrap;
		}

		// Check if the end of the buffer has been reached
		if (readPos == buffer.length) {
			readPos = 0;
		}

		// Increment read count
		readCount += count;
	}
}
