/*
 * Holds the settings a video capture provider is initialized with. initializeInternal keeps this
 * instance and copies its device, size and frame rate into the provider's desired values.
 * switchParameters later writes the new size and frame rate into that same instance and passes it
 * to initialize again, so an instance can change after it is handed over.
 */
package fm.icelink.webrtc;

import fm.NullableInteger;

/** Passed to a video capture provider when it is initialized: the device, size, frame rate and clock rate, and the audio request of the same start. */
public class VideoCaptureInitializeArgs extends fm.Dynamic {
	private LocalMediaStream _localStream;
	/**
	 * Starts without a value, which leaves the choice of device to the provider.
	 */
	private NullableInteger _deviceNumber = new NullableInteger ();
	private int _width;
	private int _height;
	/**
	 * Left as it is by switchParameters when that is called with a frame rate of 0.
	 */
	private int _frameRate;
	private int _clockRate;
	private boolean _audio;
	private NullableInteger _audioDeviceNumber = new NullableInteger ();
	private int _audioClockRate;
	private int _audioChannels;

	public LocalMediaStream getLocalStream () { return _localStream; }
	public void setLocalStream (LocalMediaStream value) { _localStream = value; }
	public NullableInteger getDeviceNumber () { return _deviceNumber; }
	public void setDeviceNumber (NullableInteger value) { _deviceNumber = value; }
	public int getWidth () { return _width; }
	public void setWidth (int value) { _width = value; }
	public int getHeight () { return _height; }
	public void setHeight (int value) { _height = value; }
	public int getFrameRate () { return _frameRate; }
	public void setFrameRate (int value) { _frameRate = value; }
	public int getClockRate () { return _clockRate; }
	public void setClockRate (int value) { _clockRate = value; }
	public boolean getAudio () { return _audio; }
	public void setAudio (boolean value) { _audio = value; }
	public NullableInteger getAudioDeviceNumber () { return _audioDeviceNumber; }
	public void setAudioDeviceNumber (NullableInteger value) { _audioDeviceNumber = value; }
	public int getAudioClockRate () { return _audioClockRate; }
	public void setAudioClockRate (int value) { _audioClockRate = value; }
	public int getAudioChannels () { return _audioChannels; }
	public void setAudioChannels (int value) { _audioChannels = value; }

	public VideoCaptureInitializeArgs () {
	}
}
