package fm.audio;

import java.util.Arrays;
import java.util.Locale;

/**
 * Paces playback by wall-clock time. Each pass writes whole chunks until the audio written catches
 * up with elapsed milliseconds, padding with silence when the ring buffer runs short.
 */
class RenderThread extends Thread {

	final AndroidRenderer renderer;
	final int clockRate;
	final int channels;

	RenderThread(AndroidRenderer renderer, int clockRate, int channels) {
		super();
		this.renderer = renderer;
		this.clockRate = clockRate;
		this.channels = channels;
	}

	@Override
	public void run() {

		// Boost the thread priority
		if (android.os.Process.getThreadPriority(android.os.Process.myTid()) != android.os.Process.THREAD_PRIORITY_URGENT_AUDIO) {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		}

		// Start playback
		// Start count at 0
		long playChunks = 0;
		// Save current time
		long current = System.nanoTime();
		// Start previous at 0 to force playback
		long previousMillis = 0;
		// Create temp buffer
		byte[] chunk = new byte[renderer.chunkSize];
		// Log the chunk size
		renderer.event.onDebugMessageLogged(String.format(Locale.getDefault(), "Rendering audio in %d byte chunks.", renderer.chunkSize));

		// Leaves the loop only when running is cleared; an interrupted sleep is just printed.
		// Afterwards the track is stopped and finished is set.
		while (renderer.running) {
			// Calculate the number of milliseconds since we started playback
			long millis = (System.nanoTime() - current) / 1000000L;

			// Write data as necessary to keep requested time in the buffer
			while (previousMillis < millis) {
				// How many bytes are buffered right now
				int count = (int) (renderer.writeCount - renderer.readCount);

				// If we haven't buffered underrunThresholdMillis yet, don't use
				// it
				if ((int) ((renderer.writeCount * 1000) / (clockRate * channels * renderer.bytesPerSample)) < renderer.underrunThresholdMillis) {
					// Uses the total ever written, not the current fill, so this only holds back
					// the start. At 48000 Hz stereo, 38400 bytes must arrive before any real audio
					// is read.
					count = 0;
				}

				// See if we need to pad the buffer for underrun
				if (renderer.chunkSize <= count) {
					// Have enough
					renderer.readFromBuffer(chunk, 0, renderer.chunkSize);
				} else if (count == 0) {
					// Nothing in the buffer so fill with silence
					Arrays.fill(chunk, 0, renderer.chunkSize, (byte) 0x00);
				} else {
					// Some in the buffer but not enough so pad with silence
					renderer.readFromBuffer(chunk, 0, count);
					// Reads what is there and zero-fills the rest, so the track always receives
					// exactly chunkSize bytes.
					int underrunCount = renderer.chunkSize - count;
					Arrays.fill(chunk, count, count + underrunCount, (byte) 0x00);
					renderer.event.onDebugMessageLogged(String.format(Locale.getDefault(), "Audio buffer underrun. Padding %dms of silence.", (underrunCount * 1000) / (clockRate * channels * renderer.bytesPerSample)));
				}

				// Copy data to audio buffer
				renderer.track.write(chunk, 0, renderer.chunkSize);

				// Add number of milliseconds to previousMillis
				previousMillis += renderer.chunkMillis;
			}

			// Check if audio playback needs to be started
			if (playChunks < renderer.startPlayChunks) {
				playChunks++;

				// This 2 equals the default startPlayChunks, so play() starts on the second pass
				// with chunks already queued. If startPlayChunks were set below 2, this branch
				// would never run.
				if (playChunks == 2) {
					renderer.track.play();
				}
			}

			try {
				// Sleep for the time per chunk
				sleep(renderer.chunkMillis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Stop audio playback
		renderer.track.stop();

		// Flag as finished rendering audio
		renderer.finished = true;
	}
}
