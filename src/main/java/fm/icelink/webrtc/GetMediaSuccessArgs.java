package fm.icelink.webrtc;

/** Passed to the success callback of UserMedia.getMedia: the started local stream, its video preview control and the device labels. */
public class GetMediaSuccessArgs extends BaseMediaArgs {
	private LocalMediaStream _localStream;
	private Object _localVideoControl;
	private String _audioDeviceLabel;
	private String _videoDeviceLabel;

	public LocalMediaStream getLocalStream () { return _localStream; }
	/**
	 * DistributorMedia returns this stream as the result of its getMedia.
	 */
	public void setLocalStream (LocalMediaStream value) { _localStream = value; }
	public Object getLocalVideoControl () { return _localVideoControl; }
	public void setLocalVideoControl (Object value) { _localVideoControl = value; }
	/**
	 * The labels of the devices actually used, which can differ from any requested.
	 */
	public String getAudioDeviceLabel () { return _audioDeviceLabel; }
	public void setAudioDeviceLabel (String value) { _audioDeviceLabel = value; }
	public String getVideoDeviceLabel () { return _videoDeviceLabel; }
	public void setVideoDeviceLabel (String value) { _videoDeviceLabel = value; }

	public GetMediaSuccessArgs () {
	}
}
