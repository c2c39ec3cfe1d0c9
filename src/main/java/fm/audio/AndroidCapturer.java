/*
 * Captures audio from the Android microphone by searching for a sample rate and channel layout
 * that AudioRecord accepts, attaching optional platform effects to the record's audio session, and
 * then starting a thread that runs a CaptureRunnable built from the chosen format. Static defaults
 * set each new instance's audio source and effect flags in the constructor, so changing a default
 * affects only capturers created afterwards. Callers set the desired clock rate and channels, call
 * initialize with a CaptureEvent, and then call start. start and openRecord log through that
 * event, so initialize must come first; stop tears down the record and its effects.
 */
package fm.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import java.util.Locale;

public class AndroidCapturer {
	private static int defaultAudioSource;
	private static boolean defaultUseAcousticEchoCanceler;
	private static boolean defaultUseAutomaticGainControl;
	private static boolean defaultUseNoiseSuppressor;

	static {
		// VOICE_COMMUNICATION exists only from Honeycomb (API 11) onward, so older devices use the
		// plain microphone source.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			defaultAudioSource = MediaRecorder.AudioSource.MIC;
		else
			defaultAudioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

		// By default echo cancellation is off while gain control and noise suppression are on; the
		// constructor copies these values into each instance.
		defaultUseAcousticEchoCanceler = false;
		defaultUseAutomaticGainControl = true;
		defaultUseNoiseSuppressor = true;
	}

	public static int getDefaultAudioSource() {
		return defaultAudioSource;
	}

	public static void setDefaultAudioSource(int value) {
		defaultAudioSource = value;
	}

	public static boolean getDefaultUseAcousticEchoCanceler() {
		return defaultUseAcousticEchoCanceler;
	}

	public static void setDefaultUseAcousticEchoCanceler(boolean value) {
		defaultUseAcousticEchoCanceler = value;
	}

	public static boolean getDefaultUseAutomaticGainControl() {
		return defaultUseAutomaticGainControl;
	}

	public static void setDefaultUseAutomaticGainControl(boolean value) {
		defaultUseAutomaticGainControl = value;
	}

	public static boolean getDefaultUseNoiseSuppressor() {
		return defaultUseNoiseSuppressor;
	}

	public static void setDefaultUseNoiseSuppressor(boolean value) {
		defaultUseNoiseSuppressor = value;
	}

	private int audioSource;

	public int getAudioSource() {
		return audioSource;
	}

	public void setAudioSource(int value) {
		audioSource = value;
	}

	private boolean useAcousticEchoCanceler;

	public boolean getUseAcousticEchoCanceler() {
		return useAcousticEchoCanceler;
	}

	public void setUseAcousticEchoCanceler(boolean value) {
		useAcousticEchoCanceler = value;
	}

	private boolean useAutomaticGainControl;

	public boolean getUseAutomaticGainControl() {
		return useAutomaticGainControl;
	}

	public void setUseAutomaticGainControl(boolean value) {
		useAutomaticGainControl = value;
	}

	private boolean useNoiseSuppressor;

	public boolean getUseNoiseSuppressor() {
		return useNoiseSuppressor;
	}

	public void setUseNoiseSuppressor(boolean value) {
		useNoiseSuppressor = value;
	}

	private int desiredClockRate;
	private int desiredChannels;
	private int desiredDeviceNumber;

	public int getDesiredClockRate() {
		return desiredClockRate;
	}

	public int getDesiredChannels() {
		return desiredChannels;
	}

	public int getDesiredDeviceNumber() {
		return desiredDeviceNumber;
	}

	private int deviceNumber;
	private int clockRate;
	private int channels;

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public int getClockRate() {
		return clockRate;
	}

	public int getChannels() {
		return channels;
	}

	public void setDesiredClockRate(int value) {
		desiredClockRate = value;
	}

	public void setDesiredChannels(int value) {
		desiredChannels = value;
	}

	public void setDesiredDeviceNumber(int value) {
		desiredDeviceNumber = value;
	}

	/**
	 * Null until initialize is called, and start dereferences it on every attempt.
	 */
	CaptureEvent event;

	/**
	 * A null context skips the permission check entirely. Otherwise construction fails unless
	 * RECORD_AUDIO has been granted.
	 */
	public AndroidCapturer(Context context) throws Exception {
		if (context != null) {
			// Check necessary permissions
			if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				throw new Exception("Audio capture permission has not been granted. Please add android.permission.RECORD_AUDIO to your application manifest.");
			}
		}

		// Initialise capture fields
		setAudioSource(getDefaultAudioSource());
		setUseAcousticEchoCanceler(getDefaultUseAcousticEchoCanceler());
		setUseAutomaticGainControl(getDefaultUseAutomaticGainControl());
		setUseNoiseSuppressor(getDefaultUseNoiseSuppressor());
	}

	public void initialize(CaptureEvent event) {
		this.event = event;
	}

	public void destroy() {

	}

	private Thread thread = null;
	/**
	 * openRecord sets this just before it starts each capture thread, and stop clears it.
	 */
	boolean running = true;
	AudioRecord audioRecord = null;

	/**
	 * Returns true at the first format that opens and false only after every combination has
	 * failed. For example, a desired 32000 Hz mono tries 32000/1, 32000/2, 16000/1, 16000/2 and so
	 * on down to 44100/2, which is ten attempts.
	 */
	public boolean start() {

		int desiredClockRate = getDesiredClockRate();
		int desiredChannels = getDesiredChannels();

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
			// An unlisted rate such as 22050 is tried first, followed by the full standard list.
			clockRates = new int[]{desiredClockRate, 48000, 32000, 16000, 8000, 44100};
		}

		int[] channelsCounts;

		if (desiredChannels == 2) {
			channelsCounts = new int[] { 2, 1 };
		} else if (desiredChannels == 1) {
			channelsCounts = new int[] { 1, 2 };
		} else {
			// Any other count, such as 0, is tried first, but openRecord turns every non-1 value
			// into stereo, so it becomes a stereo attempt before the explicit 2 and 1.
			channelsCounts = new int[]{desiredChannels, 2, 1};
		}

		// The rate is the outer loop, so every channel layout is tried at a rate before the code
		// falls back to the next rate.
		for (int clockRate : clockRates) {
			for (int channelsCount : channelsCounts) {

				try {
					openRecord(clockRate, channelsCount);
					event.onInfoMessageLogged(String.format(Locale.getDefault(), "Audio capture: %dHz, %d channels", clockRate, channelsCount));
					return true;
				} catch (Exception e) {
					// A failed attempt is only logged, and the loop moves on to the next
					// combination.
					event.onErrorMessageLogged(String.format(Locale.getDefault(), "Audio capture format not supported: %dHz, %d channels", clockRate, channelsCount));
				}
			}
		}

		return false;
	}

	/**
	 * Either returns true or throws, and start relies on the exception to move to the next format.
	 */
	private boolean openRecord(int clockRate, int channels) throws Exception {

		// Define audio channel configuration
		int channelConfig = AudioFormat.CHANNEL_IN_MONO;

		// Any count other than 1 is forced to 2, so the stored channels value is always 1 or 2.
		if (channels != 1) {
			channelConfig = AudioFormat.CHANNEL_IN_STEREO;
			channels = 2;
		}

		// Define PCM 16 bit encoding
		int encodingPCM16 = AudioFormat.ENCODING_PCM_16BIT;

		// Get buffer size
		int bufferSize = AudioRecord.getMinBufferSize(clockRate, channelConfig, encodingPCM16);

		// AudioRecord's negative error codes pass this check, but the AudioRecord constructor then
		// throws, which start treats like any other unsupported format.
		if (bufferSize == 0) {
			throw new Exception("Audio capture min buffer size must be greater than 0.");
		}

		// Test audio source before using it
		if(getAudioSource() != MediaRecorder.AudioSource.MIC) {
			// When a non-MIC source is configured, a MIC record is opened, started and stopped
			// once beforehand. Any exception here is ignored and does not affect the later choice,
			// and the probe is released only if it initialized.
			try {
				AudioRecord testSource = new AudioRecord(MediaRecorder.AudioSource.MIC, clockRate, channelConfig, encodingPCM16, bufferSize);

				if(testSource.getState() == AudioRecord.STATE_INITIALIZED) {
					testSource.startRecording();
					testSource.stop();
					testSource.release();
				}
			} catch (Exception e) {
				// Do nothing
			}
		}

		// Create audio record with desired audio source
		audioRecord = new AudioRecord(getAudioSource(), clockRate, channelConfig, encodingPCM16, bufferSize);

		// Check that it was possible to record audio
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			// An uninitialized record means the device rejected this source, rate, layout or
			// buffer combination.
			throw new Exception("Could not start audio capture using specified configuration.");
		}

		// Apply post processing to audio record
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

			// Each effect has its own try block, so a failure in one is logged without skipping
			// the others. All three bind to the record's session id, so they apply only to this
			// record.
			try {
				if(getUseAcousticEchoCanceler() && AcousticEchoCanceler.isAvailable()) {

					acousticEchoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());

					if(acousticEchoCanceler != null) {
						// Enabling is requested only when needed, and the state is then read back
						// so the log reports what the device actually did.
						if(!acousticEchoCanceler.getEnabled()) {
							acousticEchoCanceler.setEnabled(true);
						}

						if(acousticEchoCanceler.getEnabled()) {
							event.onInfoMessageLogged("Acoustic echo canceler is active.");
						} else {
							event.onWarnMessageLogged("Acoustic echo canceler was created, but could not be enabled.");
						}
					} else {
						event.onWarnMessageLogged("Acoustic echo canceler is available, but could not be created.");
					}
				} else {
					event.onInfoMessageLogged("Acoustic echo canceler is not available.");
				}
			} catch (Exception e) {
				event.onErrorMessageLogged(String.format(Locale.getDefault(), "Acoustic echo canceler could not be enabled. %s", e.getMessage()));
			}

			try {
				if(getUseAutomaticGainControl() && AutomaticGainControl.isAvailable()) {

					automaticGainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());

					if(automaticGainControl != null) {
						if(!automaticGainControl.getEnabled()) {
							automaticGainControl.setEnabled(true);
						}

						if(automaticGainControl.getEnabled()) {
							event.onInfoMessageLogged("Automatic gain control is active.");
						} else {
							event.onWarnMessageLogged("Automatic gain control was created, but could not be enabled.");
						}
					} else {
						event.onWarnMessageLogged("Automatic gain control is available, but could not be created.");
					}
				} else {
					event.onInfoMessageLogged("Automatic gain control is not available.");
				}
			} catch (Exception e) {
				event.onErrorMessageLogged(String.format(Locale.getDefault(), "Automatic gain control could not be enabled. %s", e.getMessage()));
			}

			try {
				if(getUseNoiseSuppressor() && NoiseSuppressor.isAvailable()) {

					noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());

					if(noiseSuppressor != null) {
						if(!noiseSuppressor.getEnabled()) {
							noiseSuppressor.setEnabled(true);
						}

						if(noiseSuppressor.getEnabled()) {
							event.onInfoMessageLogged("Noise suppressor is active.");
						} else {
							event.onWarnMessageLogged("Noise suppressor was created, but could not be enabled.");
						}
					} else {
						event.onWarnMessageLogged("Noise suppressor is available, but could not be created.");
					}
				} else {
					event.onInfoMessageLogged("Noise suppressor is not available.");
				}
			} catch (Exception e) {
				event.onErrorMessageLogged(String.format(Locale.getDefault(), "Noise suppressor could not be enabled. %s", e.getMessage()));
			}
		}

		// Start recording
		audioRecord.startRecording();

		// Set clock rate and channels count
		this.clockRate = clockRate;
		// deviceNumber is always 0 and desiredDeviceNumber is never consulted, because only one
		// device is exposed.
		this.channels = channels;
		deviceNumber = 0;

		// Start capture thread
		thread = new Thread(new CaptureRunnable(this, channels, clockRate, bufferSize));
		// The flag is set before thread.start so the new thread sees capture as active from its
		// first step.
		running = true;
		thread.start();

		return true;
	}

	/**
	 * Each field stays null until its effect is created, and stop releases them without clearing
	 * the references.
	 */
	private AcousticEchoCanceler acousticEchoCanceler = null;
	private AutomaticGainControl automaticGainControl = null;
	private NoiseSuppressor noiseSuppressor = null;

	/**
	 * Steps run in this order: clear the flag, stop recording, release each effect in its own
	 * guarded block, and release the record last. The effects are therefore freed before the
	 * session they are attached to. The capture thread is not joined.
	 */
	public void stop() {

		running = false;

		if (audioRecord != null) {
			audioRecord.stop();
		}

		try {
			if(acousticEchoCanceler != null) {
				acousticEchoCanceler.release();
			}
		} catch(Exception e) {
			// Do nothing
		}

		try {
			if(automaticGainControl != null) {
				automaticGainControl.release();
			}
		} catch(Exception e) {
			// Do nothing
		}

		try {
			if(noiseSuppressor != null) {
				noiseSuppressor.release();
			}
		} catch(Exception e) {
			// Do nothing
		}

		if (audioRecord != null) {
			audioRecord.release();
		}
	}

	public String getLabel() {
		String label;

		// Only MIC and VOICE_COMMUNICATION get names. Any other value is shown raw, so a source of
		// 5 gives "Android Microphone (5)".
		if(audioSource == MediaRecorder.AudioSource.MIC) {
			label = "Android Microphone (Mic)";
		} else if(audioSource == MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
			label = "Android Microphone (Voice Communication)";
		} else {
			label = "Android Microphone (" + audioSource + ")";
		}

		return label;
	}

	/**
	 * Always returns one entry, which matches deviceNumber always being 0.
	 */
	public String[] getDeviceNames() {
		return new String[]{
			getLabel()
		};
	}
}
