package fm.icelink.webrtc;

import fm.Log;

import java.util.ArrayList;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * Captures audio from a sound card through javax.sound: the device is the desired device number
 * among the mixers that can capture (the first one by default), and frames of 20 ms of 16-bit
 * signed little-endian PCM are read from its line on a thread of their own and raised.
 */
public class SoundAudioCaptureProvider extends AudioCaptureProvider {
	private static final int frameMillis = 20;

	private volatile TargetDataLine line = null;

	public SoundAudioCaptureProvider () {
		super ();
	}

	private static Mixer.Info[] getCaptureMixers () {
		ArrayList<Mixer.Info> mixers = new ArrayList<Mixer.Info> ();
		for (Mixer.Info info : AudioSystem.getMixerInfo ()) {
			// Device numbers index this filtered list, so they shift if mixers appear or vanish
			// between calls.
			if (AudioSystem.getMixer (info).isLineSupported (new Line.Info (TargetDataLine.class))) {
				mixers.add (info);
			}
		}
		return mixers.toArray (new Mixer.Info[0]);
	}

	@Override
	public String[] getDeviceNames () {
		Mixer.Info[] mixers = getCaptureMixers ();
		String[] names = new String[mixers.length];
		for (int i = 0; i < mixers.length; i++) {
			names[i] = mixers[i].getName ();
		}
		return names;
	}

	/** The name of the device that is or would be used, or a plain label when there is none. */
	@Override
	public String getLabel () {
		String[] names = getDeviceNames ();
		int deviceNumber = getCaptureDeviceNumber ();
		// A device number outside the list falls back to the plain label.
		return (deviceNumber >= 0 && deviceNumber < names.length) ? names[deviceNumber] : "Sound Audio Capture";
	}

	private int getCaptureDeviceNumber () {
		// Without a desired device, this is 0, the first capture mixer.
		return getDesiredDeviceNumber ().getHasValue () ? getDesiredDeviceNumber ().getValue () : 0;
	}

	@Override
	public void initialize (AudioCaptureInitializeArgs args) {
		Log.info (String.format (Locale.getDefault (), "Audio capture: %dHz, %d channels", args.getClockRate (), args.getChannels ()));
	}

	/**
	 * Opens the device's line and starts reading from it.
	 * @throws LineUnavailableException If there is no such capture device, or its line can't be opened.
	 */
	@Override
	public boolean start () throws Exception {
		int clockRate = getDesiredClockRate ();
		int channels = getDesiredChannels ();
		int deviceNumber = getCaptureDeviceNumber ();
		Mixer.Info[] mixers = getCaptureMixers ();
		if (deviceNumber < 0 || deviceNumber >= mixers.length) {
			throw new LineUnavailableException (String.format (Locale.getDefault (), "No audio capture device %d (%d found).", deviceNumber, mixers.length));
		}
		// Signed samples (true) in little-endian byte order (false).
		AudioFormat format = new AudioFormat (clockRate, 16, channels, true, false);
		final TargetDataLine targetLine = (TargetDataLine) AudioSystem.getMixer (mixers[deviceNumber]).getLine (new DataLine.Info (TargetDataLine.class, format));
		targetLine.open (format);
		targetLine.start ();
		// This is reached only after the line opened and started, so a failure leaves the device
		// number unchanged.
		setDeviceNumber (deviceNumber);
		// Publishing the line is what keeps the reader loop below alive.
		line = targetLine;
		// Multiplying before dividing keeps this exact. For example, 44100 Hz stereo gives 882
		// frames × 2 channels × 2 bytes = 3528 bytes.
		final int frameLength = clockRate * frameMillis / 1000 * channels * 2;
		Thread thread = new Thread (new Runnable () { public void run () {
			// Reads until stop() replaces the line; a short read (the line was stopped) ends it.
			while (line == targetLine) {
				byte[] data = new byte[frameLength];
				int length = 0;
				// Checked between reads, so a thread whose line has been replaced stops filling
				// its frame.
				while (length < frameLength && line == targetLine) {
					int read = targetLine.read (data, length, frameLength - length);
					if (read <= 0) {
						break;
					}
					length += read;
				}
				// A partial frame is dropped, never raised.
				if (length < frameLength) {
					break;
				}
				raiseFrame (new AudioBuffer (data, 0, length));
			}
		}}, "SoundAudioCaptureProvider");
		// A daemon thread, so capture never keeps the JVM alive.
		thread.setDaemon (true);
		thread.start ();
		return true;
	}

	@Override
	public void stop () {
		TargetDataLine targetLine = line;
		// This is cleared before stopping, so the reader sees it. Stop and close make a blocked
		// read return short, which ends the thread.
		line = null;
		if (targetLine != null) {
			targetLine.stop ();
			targetLine.close ();
		}
	}

	@Override
	public void destroy () {
		stop ();
	}
}
