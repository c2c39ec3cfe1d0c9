/*
 * A plain bag of settings with defaults: audio and video off, no device numbers given, 640 by 480
 * video at 30 frames per second, contain scaling for both views, and the camera as the video
 * source.
 */
package fm.icelink.webrtc;

import fm.NullableInteger;

/** The media request shared by the local start arguments and results: which media, which devices, the video size and rate, and the default video scales and source. */
public class BaseMediaArgs extends fm.Dynamic {
	/**
	 * Both media flags start false, so a fresh instance asks for neither audio nor video until a
	 * setter turns one on.
	 */
	private boolean _audio;
	private boolean _video;
	/**
	 * Starts as an empty NullableInteger rather than null, so a fresh instance never hands out
	 * null from the getter until a setter stores one.
	 */
	private NullableInteger _audioDeviceNumber = new NullableInteger ();
	private NullableInteger _videoDeviceNumber = new NullableInteger ();
	/**
	 * Width and height default to 640 by 480, a 4:3 shape; the setters take any int without
	 * checking its range.
	 */
	private int _videoWidth = 640;
	private int _videoHeight = 480;
	private int _videoFrameRate = 30;
	/**
	 * Separate scales let the main view and the local preview fit their frames differently, though
	 * both start as Contain.
	 */
	private LayoutScale _defaultVideoScale = LayoutScale.Contain;
	private LayoutScale _defaultVideoPreviewScale = LayoutScale.Contain;
	private VideoSource _defaultVideoSource = VideoSource.Camera;

	public boolean getAudio () { return _audio; }
	public void setAudio (boolean value) { _audio = value; }
	public boolean getVideo () { return _video; }
	public void setVideo (boolean value) { _video = value; }
	public NullableInteger getAudioDeviceNumber () { return _audioDeviceNumber; }
	public void setAudioDeviceNumber (NullableInteger value) { _audioDeviceNumber = value; }
	public NullableInteger getVideoDeviceNumber () { return _videoDeviceNumber; }
	public void setVideoDeviceNumber (NullableInteger value) { _videoDeviceNumber = value; }
	public int getVideoWidth () { return _videoWidth; }
	public void setVideoWidth (int value) { _videoWidth = value; }
	public int getVideoHeight () { return _videoHeight; }
	public void setVideoHeight (int value) { _videoHeight = value; }
	public int getVideoFrameRate () { return _videoFrameRate; }
	public void setVideoFrameRate (int value) { _videoFrameRate = value; }
	public LayoutScale getDefaultVideoScale () { return _defaultVideoScale; }
	public void setDefaultVideoScale (LayoutScale value) { _defaultVideoScale = value; }
	public LayoutScale getDefaultVideoPreviewScale () { return _defaultVideoPreviewScale; }
	public void setDefaultVideoPreviewScale (LayoutScale value) { _defaultVideoPreviewScale = value; }
	public VideoSource getDefaultVideoSource () { return _defaultVideoSource; }
	public void setDefaultVideoSource (VideoSource value) { _defaultVideoSource = value; }

	public BaseMediaArgs () {
	}
}
