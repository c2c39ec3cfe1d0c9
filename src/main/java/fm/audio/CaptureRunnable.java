package fm.audio;

/**
 * The capture loop of AndroidCapturer: while it runs, reads 20 ms of PCM at a time from its
 * AudioRecord and hands each read to its CaptureEvent.
 */
class CaptureRunnable implements Runnable {

	final AndroidCapturer capturer;
	/**
	 * 48 kHz stereo gives 48000 / 50 * 2 * 2 = 3840 bytes per read.
	 */
	final int frameSize;

	CaptureRunnable(AndroidCapturer capturer, int channels, int clockRate, int bufferSize) {
		this.capturer = capturer;
		// 20 ms of 16-bit samples, but no more than the record's own buffer holds.
		this.frameSize = Math.min(clockRate / 50 * channels * 2, bufferSize);
	}

	@Override
	public void run() {
		while (capturer.running) {
			// A new array per read, because the Buffer handed on wraps it without copying.
			byte[] data = new byte[frameSize];
			int read = capturer.audioRecord.read(data, 0, frameSize);
			// Negative codes and empty reads are skipped, as is a read that finished after
			// stopping.
			if (read > 0 && capturer.running) {
				capturer.event.onBufferCaptured(new Buffer(data, 0, read));
			}
		}
	}
}
