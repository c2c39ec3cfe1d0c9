/*
 * A plain holder of request settings for getMedia. The constructor records which media kinds are
 * wanted. Every other field starts null and changes only through its own setter, which stores the
 * value as given, with no checks.
 */
package fm.icelink.webrtc;

import fm.SingleAction;
import fm.SingleFunction;

/** Arguments for UserMedia.getMedia: the media to capture, the capture providers and render provider factories (defaults are filled in when left null), and the result callbacks. */
public class GetMediaArgs extends BaseMediaArgs {
	private AudioCaptureProvider _audioCaptureProvider;
	private VideoCaptureProvider _videoCaptureProvider;
	private SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> _createAudioRenderProvider;
	private SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> _createVideoRenderProvider;
	/**
	 * The three callbacks are separate fields. Setting one leaves the others untouched, and this
	 * class requires none of them.
	 */
	private SingleAction<GetMediaSuccessArgs> _onSuccess;
	private SingleAction<GetMediaFailureArgs> _onFailure;
	private SingleAction<GetMediaCompleteArgs> _onComplete;

	public AudioCaptureProvider getAudioCaptureProvider () { return _audioCaptureProvider; }
	public void setAudioCaptureProvider (AudioCaptureProvider value) { _audioCaptureProvider = value; }
	public VideoCaptureProvider getVideoCaptureProvider () { return _videoCaptureProvider; }
	public void setVideoCaptureProvider (VideoCaptureProvider value) { _videoCaptureProvider = value; }
	public SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider () { return _createAudioRenderProvider; }
	public void setCreateAudioRenderProvider (SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> value) { _createAudioRenderProvider = value; }
	public SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider () { return _createVideoRenderProvider; }
	public void setCreateVideoRenderProvider (SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> value) { _createVideoRenderProvider = value; }
	public SingleAction<GetMediaSuccessArgs> getOnSuccess () { return _onSuccess; }
	public void setOnSuccess (SingleAction<GetMediaSuccessArgs> value) { _onSuccess = value; }
	public SingleAction<GetMediaFailureArgs> getOnFailure () { return _onFailure; }
	public void setOnFailure (SingleAction<GetMediaFailureArgs> value) { _onFailure = value; }
	public SingleAction<GetMediaCompleteArgs> getOnComplete () { return _onComplete; }
	public void setOnComplete (SingleAction<GetMediaCompleteArgs> value) { _onComplete = value; }

	/**
	 * Both flags go through the setters of BaseMediaArgs, so they live in the base class that the
	 * success, failure and complete args also extend. This class holds no copy of them.
	 */
	public GetMediaArgs (boolean audio, boolean video) {
		setAudio (audio);
		setVideo (video);
	}
}
