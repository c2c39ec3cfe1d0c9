/*
 * Collects everything an audio capture provider needs to start: the local stream, the device and
 * the audio format. It also carries the video side of the same start (device, size, frame rate and
 * clock rate) and a flag saying whether video is requested.
 */
package fm.icelink.webrtc;

import fm.NullableInteger;

/** Passed to an audio capture provider when it is initialized: the device and the capture format, and the video request of the same start. */
public class AudioCaptureInitializeArgs extends fm.Dynamic {
	private LocalMediaStream _localStream;
	/**
	 * Starts as its own NullableInteger rather than null, so the getter gives null only after an
	 * explicit setDeviceNumber(null).
	 */
	private NullableInteger _deviceNumber = new NullableInteger ();
	private int _clockRate;
	private int _channels;
	/**
	 * Whether video was requested; the video fields below describe that request.
	 */
	private boolean _video;
	private NullableInteger _videoDeviceNumber = new NullableInteger ();
	private int _videoWidth;
	private int _videoHeight;
	private int _videoFrameRate;
	private int _videoClockRate;

	public LocalMediaStream getLocalStream () { return _localStream; }
	public void setLocalStream (LocalMediaStream value) { _localStream = value; }
	public NullableInteger getDeviceNumber () { return _deviceNumber; }
	public void setDeviceNumber (NullableInteger value) { _deviceNumber = value; }
	public int getClockRate () { return _clockRate; }
	public void setClockRate (int value) { _clockRate = value; }
	public int getChannels () { return _channels; }
	public void setChannels (int value) { _channels = value; }
	public boolean getVideo () { return _video; }
	public void setVideo (boolean value) { _video = value; }
	public NullableInteger getVideoDeviceNumber () { return _videoDeviceNumber; }
	public void setVideoDeviceNumber (NullableInteger value) { _videoDeviceNumber = value; }
	public int getVideoWidth () { return _videoWidth; }
	public void setVideoWidth (int value) { _videoWidth = value; }
	public int getVideoHeight () { return _videoHeight; }
	public void setVideoHeight (int value) { _videoHeight = value; }
	public int getVideoFrameRate () { return _videoFrameRate; }
	public void setVideoFrameRate (int value) { _videoFrameRate = value; }
	public int getVideoClockRate () { return _videoClockRate; }
	public void setVideoClockRate (int value) { _videoClockRate = value; }

	public AudioCaptureInitializeArgs () {
	}
}
