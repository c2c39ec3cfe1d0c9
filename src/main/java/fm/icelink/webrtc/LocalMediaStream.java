/*
 * Wraps an audio capture provider and a video capture provider as a local media stream. It
 * forwards device queries, device switches, pause/resume and preview mute to them, and raises
 * listener events when those calls succeed. Listeners for each event are kept as one combined
 * delegate chain per field, managed through matching add and remove methods. initialize must run
 * before start or stop. start opens audio first and then video, adding each track to the base
 * stream before starting capture, and reports the outcome through the callbacks in LocalStartArgs.
 * Any start failure stops the whole stream, which clears both providers and both render factories.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.Delegate;
import fm.Log;
import fm.SingleAction;
import fm.SingleFunction;
import fm.StringExtensions;

public class LocalMediaStream extends MediaStream
{
	/**
	 * Chains the listener onto any already registered with Delegate.combine and returns the same
	 * listener, so the caller can keep it and pass it to the matching remove method later; every
	 * add method below follows this pattern.
	 */
	public SingleAction<AudioDeviceNumberChangedArgs> addOnAudioDeviceNumberChanged(SingleAction<AudioDeviceNumberChangedArgs> value)
	{
		_onAudioDeviceNumberChanged = Delegate.combine(_onAudioDeviceNumberChanged, value);
		return value;
	}
	/**
	 * Stays null while no listener is registered, which is why every raise site checks it for null
	 * before invoking.
	 */
	private SingleAction<AudioDeviceNumberChangedArgs> _onAudioDeviceNumberChanged;
	
	public SingleAction<LocalMediaStream> addOnAudioPaused(SingleAction<LocalMediaStream> value)
	{
		_onAudioPaused = Delegate.combine(_onAudioPaused, value);
		return value;
	}
	private SingleAction<LocalMediaStream> _onAudioPaused;
	
	public SingleAction<LocalMediaStream> addOnAudioResumed(SingleAction<LocalMediaStream> value)
	{
		_onAudioResumed = Delegate.combine(_onAudioResumed, value);
		return value;
	}
	private SingleAction<LocalMediaStream> _onAudioResumed;
	
	public SingleAction<VideoDeviceNumberChangedArgs> addOnVideoDeviceNumberChanged(SingleAction<VideoDeviceNumberChangedArgs> value)
	{
		_onVideoDeviceNumberChanged = Delegate.combine(_onVideoDeviceNumberChanged, value);
		return value;
	}
	private SingleAction<VideoDeviceNumberChangedArgs> _onVideoDeviceNumberChanged;
	
	public SingleAction<LocalMediaStream> addOnVideoPaused(SingleAction<LocalMediaStream> value)
	{
		_onVideoPaused = Delegate.combine(_onVideoPaused, value);
		return value;
	}
	private SingleAction<LocalMediaStream> _onVideoPaused;
	
	public SingleAction<LocalMediaStream> addOnVideoPreviewMuted(SingleAction<LocalMediaStream> value)
	{
		_onVideoPreviewMuted = Delegate.combine(_onVideoPreviewMuted, value);
		return value;
	}
	private SingleAction<LocalMediaStream> _onVideoPreviewMuted;
	
	public SingleAction<LocalMediaStream> addOnVideoPreviewUnmuted(SingleAction<LocalMediaStream> value)
	{
		_onVideoPreviewUnmuted = Delegate.combine(_onVideoPreviewUnmuted, value);
		return value;
	}
	private SingleAction<LocalMediaStream> _onVideoPreviewUnmuted;
	
	public SingleAction<LocalMediaStream> addOnVideoResumed(SingleAction<LocalMediaStream> value)
	{
		_onVideoResumed = Delegate.combine(_onVideoResumed, value);
		return value;
	}
	private SingleAction<LocalMediaStream> _onVideoResumed;
	
	public LocalMediaStream()
	{
	}
	
	/**
	 * Set only by initialize; start and stop throw while it is false. Nothing in this class resets
	 * it, so it stays set after stop.
	 */
	private boolean _initialized = false;
	
	/**
	 * One handler instance per stream, kept in a field so the same reference can be removed from
	 * an old provider and added to a new one. Any exception thrown by this stream's listeners is
	 * discarded here, so it never propagates back into the provider that raised the event.
	 */
	private SingleAction<AudioDeviceNumberChangedArgs> _raiseOnAudioDeviceNumberChangedEvent = new SingleAction<AudioDeviceNumberChangedArgs>()
	{
		@Override
		public void invoke(AudioDeviceNumberChangedArgs eventArgs)
		{
			try
			{
				raiseOnAudioDeviceNumberChanged(eventArgs);
			}
			catch (Exception ex)
			{
			}
		}
	};
	
	/**
	 * Video counterpart of the audio handler above, with the same single-instance and
	 * exception-discarding behaviour.
	 */
	private SingleAction<VideoDeviceNumberChangedArgs> _raiseOnVideoDeviceNumberChangedEvent = new SingleAction<VideoDeviceNumberChangedArgs>()
	{
		@Override
		public void invoke(VideoDeviceNumberChangedArgs eventArgs)
		{
			try
			{
				raiseOnVideoDeviceNumberChanged(eventArgs);
			}
			catch (Exception ex)
			{
			}
		}
	};
	
	/**
	 * Removing before adding keeps a repeated attach to the same provider from registering the
	 * handler a second time. A null provider is ignored.
	 */
	private void attachAudioEvents(AudioCaptureProvider audioCaptureProvider)
	{
		if (audioCaptureProvider != null)
		{
			audioCaptureProvider.removeOnDeviceNumberChanged(_raiseOnAudioDeviceNumberChangedEvent);
			audioCaptureProvider.addOnDeviceNumberChanged(_raiseOnAudioDeviceNumberChangedEvent);
		}
	}
	
	private void attachVideoEvents(VideoCaptureProvider videoCaptureProvider)
	{
		if (videoCaptureProvider != null)
		{
			videoCaptureProvider.removeOnDeviceNumberChanged(_raiseOnVideoDeviceNumberChangedEvent);
			videoCaptureProvider.addOnDeviceNumberChanged(_raiseOnVideoDeviceNumberChangedEvent);
		}
	}
	
	/**
	 * Null-safe; called with the outgoing provider before the field is overwritten.
	 */
	private void detachAudioEvents(AudioCaptureProvider audioCaptureProvider)
	{
		if (audioCaptureProvider != null)
		{
			audioCaptureProvider.removeOnDeviceNumberChanged(_raiseOnAudioDeviceNumberChangedEvent);
		}
	}
	
	private void detachVideoEvents(VideoCaptureProvider videoCaptureProvider)
	{
		if (videoCaptureProvider != null)
		{
			videoCaptureProvider.removeOnDeviceNumberChanged(_raiseOnVideoDeviceNumberChangedEvent);
		}
	}
	
	private AudioCaptureProvider audioCaptureProvider;
	public AudioCaptureProvider getAudioCaptureProvider()
	{
		return audioCaptureProvider;
	}
	/**
	 * The order matters: the handler is detached from the old provider before the field changes.
	 * Otherwise the old reference would be lost, and the old provider would keep forwarding
	 * device-change events to this stream.
	 */
	public void setAudioCaptureProvider(AudioCaptureProvider value)
	{
		detachAudioEvents(audioCaptureProvider);
		audioCaptureProvider = value;
		attachAudioEvents(audioCaptureProvider);
	}
	
	/**
	 * With no provider this returns a new empty array rather than null; otherwise it returns
	 * whatever the provider reports.
	 */
	public String[] getAudioDeviceNames()
	{
		String[] audioDeviceNames = null;
		AudioCaptureProvider audioCaptureProvider = getAudioCaptureProvider();
		if (audioCaptureProvider == null)
		{
			audioDeviceNames = new String[0];
		}
		else
		{
			audioDeviceNames = audioCaptureProvider.getDeviceNames();
		}
		return audioDeviceNames;
	}
	
	/**
	 * Returns 0 when no provider is set, so this value alone cannot tell "no provider" apart from
	 * device 0.
	 */
	public int getAudioDeviceNumber()
	{
		int audioDeviceNumber = 0;
		AudioCaptureProvider audioCaptureProvider = getAudioCaptureProvider();
		if (audioCaptureProvider == null)
		{
			audioDeviceNumber = 0;
		}
		else
		{
			audioDeviceNumber = audioCaptureProvider.getDeviceNumber();
		}
		return audioDeviceNumber;
	}
	/**
	 * Does nothing without a provider; otherwise the provider performs the switch.
	 */
	public void setAudioDeviceNumber(int value)
	{
		AudioCaptureProvider audioCaptureProvider = getAudioCaptureProvider();
		if (audioCaptureProvider != null)
		{
			audioCaptureProvider.switchToDeviceNumber(value);
		}
	}
	
	/**
	 * Paused means a provider is present and reports that it is not running. With no provider this
	 * is false, so toggleAudioPause takes the pause branch, which then fails and returns false.
	 */
	public boolean getAudioIsPaused()
	{
		boolean audioIsPaused = false;
		AudioCaptureProvider audioCaptureProvider = getAudioCaptureProvider();
		audioIsPaused = audioCaptureProvider != null && (!audioCaptureProvider.getIsRunning());
		return audioIsPaused;
	}
	
	private SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> _createAudioRenderProvider;
	public SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider()
	{
		return _createAudioRenderProvider;
	}
	public void setCreateAudioRenderProvider(SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> value)
	{
		_createAudioRenderProvider = value;
	}
	
	private SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> _createVideoRenderProvider;
	public SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider()
	{
		return _createVideoRenderProvider;
	}
	public void setCreateVideoRenderProvider(SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> value)
	{
		_createVideoRenderProvider = value;
	}
	
	private LayoutScale _defaultVideoPreviewScale;
	public LayoutScale getDefaultVideoPreviewScale()
	{
		return _defaultVideoPreviewScale;
	}
	public void setDefaultVideoPreviewScale(LayoutScale value)
	{
		_defaultVideoPreviewScale = value;
	}
	
	private LayoutScale _defaultVideoScale;
	public LayoutScale getDefaultVideoScale()
	{
		return _defaultVideoScale;
	}
	public void setDefaultVideoScale(LayoutScale value)
	{
		_defaultVideoScale = value;
	}
	
	private VideoSource _defaultVideoSource;
	public VideoSource getDefaultVideoSource()
	{
		return _defaultVideoSource;
	}
	public void setDefaultVideoSource(VideoSource value)
	{
		_defaultVideoSource = value;
	}
	
	/**
	 * Returns 0 when no video provider is set. useFrontVideoDevice passes this straight to
	 * setVideoDeviceNumber, which is then a no-op.
	 */
	public int getFrontVideoDeviceNumber()
	{
		int frontVideoDeviceNumber = 0;
		VideoCaptureProvider videoCaptureProvider = getVideoCaptureProvider();
		frontVideoDeviceNumber = videoCaptureProvider == null ? 0 : videoCaptureProvider.getFrontDeviceNumber();
		return frontVideoDeviceNumber;
	}
	
	public int getRearVideoDeviceNumber()
	{
		int rearVideoDeviceNumber = 0;
		VideoCaptureProvider videoCaptureProvider = getVideoCaptureProvider();
		rearVideoDeviceNumber = videoCaptureProvider == null ? 0 : videoCaptureProvider.getRearDeviceNumber();
		return rearVideoDeviceNumber;
	}
	
	private VideoCaptureProvider videoCaptureProvider;
	public VideoCaptureProvider getVideoCaptureProvider()
	{
		return videoCaptureProvider;
	}
	/**
	 * Same detach, store, attach order as setAudioCaptureProvider, so the old provider stops
	 * forwarding device changes.
	 */
	public void setVideoCaptureProvider(VideoCaptureProvider value)
	{
		detachVideoEvents(videoCaptureProvider);
		videoCaptureProvider = value;
		attachVideoEvents(videoCaptureProvider);
	}
	
	public String[] getVideoDeviceNames()
	{
		String[] videoDeviceNames = null;
		VideoCaptureProvider videoCaptureProvider = getVideoCaptureProvider();
		if (videoCaptureProvider == null)
		{
			videoDeviceNames = new String[0];
		}
		else
		{
			videoDeviceNames = videoCaptureProvider.getDeviceNames();
		}
		return videoDeviceNames;
	}
	
	public int getVideoDeviceNumber()
	{
		int videoDeviceNumber = 0;
		VideoCaptureProvider videoCaptureProvider = getVideoCaptureProvider();
		if (videoCaptureProvider == null)
		{
			videoDeviceNumber = 0;
		}
		else
		{
			videoDeviceNumber = videoCaptureProvider.getDeviceNumber();
		}
		return videoDeviceNumber;
	}
	public void setVideoDeviceNumber(int value)
	{
		VideoCaptureProvider videoCaptureProvider = getVideoCaptureProvider();
		if (videoCaptureProvider != null)
		{
			videoCaptureProvider.switchToDeviceNumber(value);
		}
	}
	
	public boolean getVideoIsPaused()
	{
		boolean videoIsPaused = false;
		VideoCaptureProvider videoCaptureProvider = getVideoCaptureProvider();
		videoIsPaused = videoCaptureProvider != null && (!videoCaptureProvider.getIsRunning());
		return videoIsPaused;
	}
	
	/**
	 * False without a provider; otherwise it reports the provider's own preview-muted flag.
	 */
	public boolean getVideoPreviewIsMuted()
	{
		boolean videoPreviewIsMuted = false;
		VideoCaptureProvider videoCaptureProvider = getVideoCaptureProvider();
		videoPreviewIsMuted = videoCaptureProvider != null && videoCaptureProvider.getIsPreviewMuted();
		return videoPreviewIsMuted;
	}
	
	/**
	 * Marks the stream initialized, then invokes the callback synchronously on the calling thread
	 * with this stream. A null callback is allowed.
	 */
	public void initialize(SingleAction<LocalMediaStream> callback)
	{
		_initialized = true;
		if (callback != null)
		{
			callback.invoke(this);
		}
	}
	public void initialize()
	{
		this.initialize(null);
	}
	
	/**
	 * Returns true only when a provider exists and its mutePreview reports success. The muted
	 * listeners run only in that case, before the method returns.
	 */
	public boolean muteVideoPreview()
	{
		boolean muteVideoPreview = false;
		boolean success = false;
		VideoCaptureProvider videoCaptureProvider = getVideoCaptureProvider();
		if (videoCaptureProvider != null && videoCaptureProvider.mutePreview())
		{
			success = true;
		}
		if (success)
		{
			if (_onVideoPreviewMuted != null)
			{
				_onVideoPreviewMuted.invoke(this);
			}
		}
		muteVideoPreview = success;
		return muteVideoPreview;
	}
	
	/**
	 * Acts only when a provider exists and audio is not already paused, so a second call returns
	 * false and raises no event. An exception from stopInternal is logged and treated as failure.
	 * The paused listeners run outside the try block, so an exception from a listener reaches the
	 * caller.
	 */
	public boolean pauseAudio()
	{
		boolean pauseAudio = false;
		boolean success = false;
		AudioCaptureProvider audioCaptureProvider = getAudioCaptureProvider();
		if (audioCaptureProvider != null && (!getAudioIsPaused()))
		{
			try
			{
				success = audioCaptureProvider.stopInternal();
			}
			catch (Exception ex)
			{
				Log.error("Could not pause audio.", ex);
			}
		}
		if (success)
		{
			if (_onAudioPaused != null)
			{
				_onAudioPaused.invoke(this);
			}
		}
		pauseAudio = success;
		return pauseAudio;
	}
	
	/**
	 * Same rules as pauseAudio, applied to the video provider and the video-paused listeners.
	 */
	public boolean pauseVideo()
	{
		boolean pauseVideo = false;
		boolean success = false;
		VideoCaptureProvider videoCaptureProvider = getVideoCaptureProvider();
		if (videoCaptureProvider != null && (!getVideoIsPaused()))
		{
			try
			{
				success = videoCaptureProvider.stopInternal();
			}
			catch (Exception ex)
			{
				Log.error("Could not pause video.", ex);
			}
		}
		if (success)
		{
			if (_onVideoPaused != null)
			{
				_onVideoPaused.invoke(this);
			}
		}
		pauseVideo = success;
		return pauseVideo;
	}
	
	/**
	 * Unlike the handler wrapper above, this invokes the listeners without a catch, so listener
	 * exceptions propagate to its caller.
	 */
	final void raiseOnAudioDeviceNumberChanged(AudioDeviceNumberChangedArgs args)
	{
		if (_onAudioDeviceNumberChanged != null)
		{
			_onAudioDeviceNumberChanged.invoke(args);
		}
	}
	
	final void raiseOnVideoDeviceNumberChanged(VideoDeviceNumberChangedArgs args)
	{
		if (_onVideoDeviceNumberChanged != null)
		{
			_onVideoDeviceNumberChanged.invoke(args);
		}
	}
	
	/**
	 * Copies each requested setting from the start arguments into the failure event, together with
	 * this stream and the wrapped exception, so the callback sees what was asked for. With no
	 * failure callback set, nothing happens and the error goes unreported.
	 */
	private void raiseStartFailure(LocalStartArgs args, Exception exception)
	{
		SingleAction<LocalStartFailureArgs> onFailure = args.getOnFailure();
		if (onFailure != null)
		{
			LocalStartFailureArgs eventArgs = new LocalStartFailureArgs();
			eventArgs.setAudio(args.getAudio());
			eventArgs.setAudioDeviceNumber(args.getAudioDeviceNumber());
			eventArgs.setVideo(args.getVideo());
			eventArgs.setVideoDeviceNumber(args.getVideoDeviceNumber());
			eventArgs.setVideoWidth(args.getVideoWidth());
			eventArgs.setVideoHeight(args.getVideoHeight());
			eventArgs.setVideoFrameRate(args.getVideoFrameRate());
			eventArgs.setLocalStream(this);
			eventArgs.setException(exception);
			onFailure.invoke(eventArgs);
		}
	}
	
	/**
	 * Builds the success event from the same requested settings as the failure path, without an
	 * exception. It does nothing if no success callback is set.
	 */
	private void raiseStartSuccess(LocalStartArgs args)
	{
		SingleAction<LocalStartSuccessArgs> onSuccess = args.getOnSuccess();
		if (onSuccess != null)
		{
			LocalStartSuccessArgs eventArgs = new LocalStartSuccessArgs();
			eventArgs.setAudio(args.getAudio());
			eventArgs.setAudioDeviceNumber(args.getAudioDeviceNumber());
			eventArgs.setVideo(args.getVideo());
			eventArgs.setVideoDeviceNumber(args.getVideoDeviceNumber());
			eventArgs.setVideoWidth(args.getVideoWidth());
			eventArgs.setVideoHeight(args.getVideoHeight());
			eventArgs.setVideoFrameRate(args.getVideoFrameRate());
			eventArgs.setLocalStream(this);
			onSuccess.invoke(eventArgs);
		}
	}
	
	/**
	 * Delegate.remove detaches the listener from the chain; the other remove methods below do the
	 * same for their own events.
	 */
	public void removeOnAudioDeviceNumberChanged(SingleAction<AudioDeviceNumberChangedArgs> value)
	{
		_onAudioDeviceNumberChanged = Delegate.remove(_onAudioDeviceNumberChanged, value);
	}
	
	public void removeOnAudioPaused(SingleAction<LocalMediaStream> value)
	{
		_onAudioPaused = Delegate.remove(_onAudioPaused, value);
	}
	
	public void removeOnAudioResumed(SingleAction<LocalMediaStream> value)
	{
		_onAudioResumed = Delegate.remove(_onAudioResumed, value);
	}
	
	public void removeOnVideoDeviceNumberChanged(SingleAction<VideoDeviceNumberChangedArgs> value)
	{
		_onVideoDeviceNumberChanged = Delegate.remove(_onVideoDeviceNumberChanged, value);
	}
	
	public void removeOnVideoPaused(SingleAction<LocalMediaStream> value)
	{
		_onVideoPaused = Delegate.remove(_onVideoPaused, value);
	}
	
	public void removeOnVideoPreviewMuted(SingleAction<LocalMediaStream> value)
	{
		_onVideoPreviewMuted = Delegate.remove(_onVideoPreviewMuted, value);
	}
	
	public void removeOnVideoPreviewUnmuted(SingleAction<LocalMediaStream> value)
	{
		_onVideoPreviewUnmuted = Delegate.remove(_onVideoPreviewUnmuted, value);
	}
	
	public void removeOnVideoResumed(SingleAction<LocalMediaStream> value)
	{
		_onVideoResumed = Delegate.remove(_onVideoResumed, value);
	}
	
	/**
	 * Mirror of pauseAudio: it acts only while audio is paused, calls startInternal, logs any
	 * exception and returns false, and raises the resumed listeners only on success.
	 */
	public boolean resumeAudio()
	{
		boolean resumeAudio = false;
		boolean success = false;
		AudioCaptureProvider audioCaptureProvider = getAudioCaptureProvider();
		if (audioCaptureProvider != null && getAudioIsPaused())
		{
			try
			{
				success = audioCaptureProvider.startInternal();
			}
			catch (Exception ex)
			{
				Log.error("Could not resume audio.", ex);
			}
		}
		if (success)
		{
			if (_onAudioResumed != null)
			{
				_onAudioResumed.invoke(this);
			}
		}
		resumeAudio = success;
		return resumeAudio;
	}
	
	/**
	 * Mirror of pauseVideo for resuming: it acts only while video is paused and raises the resumed
	 * listeners only on success.
	 */
	public boolean resumeVideo()
	{
		boolean resumeVideo = false;
		boolean success = false;
		VideoCaptureProvider videoCaptureProvider = getVideoCaptureProvider();
		if (videoCaptureProvider != null && getVideoIsPaused())
		{
			try
			{
				success = videoCaptureProvider.startInternal();
			}
			catch (Exception ex)
			{
				Log.error("Could not resume video.", ex);
			}
		}
		if (success)
		{
			if (_onVideoResumed != null)
			{
				_onVideoResumed.invoke(this);
			}
		}
		resumeVideo = success;
		return resumeVideo;
	}
	
	/**
	 * No-op without a video provider; otherwise the values are passed unchanged to the provider's
	 * switchParameters.
	 */
	public void setVideoParameters(int videoWidth, int videoHeight, int videoFrameRate)
	{
		VideoCaptureProvider videoCaptureProvider = getVideoCaptureProvider();
		if (videoCaptureProvider != null)
		{
			videoCaptureProvider.switchParameters(videoWidth, videoHeight, videoFrameRate);
		}
	}
	
	/**
	 * Forwards the width and height with a frame rate of 0.
	 */
	public void setVideoParameters(int videoWidth, int videoHeight)
	{
		setVideoParameters(videoWidth, videoHeight, 0);
	}
	
	/**
	 * Chooses the first stage. If audio is requested, audio runs first and video follows from
	 * startAudioSuccess. If only video is requested, video starts directly. If neither is
	 * requested, success is reported at once with no tracks added. Errors while starting capture
	 * are caught and delivered through the failure callback, not thrown from here.
	 */
	public void start(LocalStartArgs args) throws Exception
	{
		if (!_initialized)
		{
			throw new Exception("Local media stream must be initialized using Initialize before calling Start.");
		}
		if (args.getAudio())
		{
			startAudio(args);
		}
		else if (args.getVideo())
		{
			startVideo(args);
		}
		else
		{
			raiseStartSuccess(args);
		}
	}
	
	/**
	 * The steps run in a fixed order. First the provider is initialized with the requested audio
	 * device, the codec's capture clock rate and channels, and the video settings. Then the track
	 * is added to the base stream, and finally capture starts. If no audio provider is set, the
	 * first call on it throws NullPointerException, which is caught and reported like any other
	 * failure.
	 */
	private void startAudio(LocalStartArgs args)
	{
		try
		{
			AudioCaptureInitializeArgs eventArgs = new AudioCaptureInitializeArgs();
			eventArgs.setLocalStream(this);
			eventArgs.setVideo(args.getVideo());
			eventArgs.setVideoDeviceNumber(args.getVideoDeviceNumber());
			eventArgs.setVideoWidth(args.getVideoWidth());
			eventArgs.setVideoHeight(args.getVideoHeight());
			eventArgs.setVideoFrameRate(args.getVideoFrameRate());
			eventArgs.setDeviceNumber(args.getAudioDeviceNumber());
			eventArgs.setClockRate(AudioCodec.getCaptureClockRate());
			eventArgs.setChannels(AudioCodec.getCaptureChannels());
			getAudioCaptureProvider().initializeInternal(eventArgs);
			super.addAudioTrack(MediaStreamTrack.fromAudioCapture(getAudioCaptureProvider(), true));
			// When startInternal returns false without throwing, this becomes an "Audio device is
			// unavailable." exception, so both kinds of failure take the same path.
			if (getAudioCaptureProvider().startInternal())
			{
				startAudioSuccess(args);
			}
			else
			{
				startAudioFailure(args, new Exception("Audio device is unavailable."));
			}
		}
		catch (Exception ex)
		{
			startAudioFailure(args, ex);
		}
	}
	
	/**
	 * stop runs first to undo any partial start. Its exceptions are swallowed so the failure
	 * callback is still raised. The message prefixes the cause, for example "Could not access
	 * audio device. Audio device is unavailable.", and keeps the original exception as the cause.
	 */
	private void startAudioFailure(LocalStartArgs args, Exception exception)
	{
		try
		{
			stop();
		}
		catch (Exception ex)
		{
		}
		raiseStartFailure(args, new Exception(StringExtensions.format("Could not access audio device. {0}", exception.getMessage()), exception));
	}
	
	/**
	 * When video was also requested, success is reported only after video starts as well.
	 */
	private void startAudioSuccess(LocalStartArgs args)
	{
		if (args.getVideo())
		{
			startVideo(args);
		}
		else
		{
			raiseStartSuccess(args);
		}
	}
	
	/**
	 * Uses the same initialize, add-track, start order as startAudio. It is reached either
	 * directly from start or after audio has started.
	 */
	private void startVideo(LocalStartArgs args)
	{
		try
		{
			VideoCaptureInitializeArgs eventArgs = new VideoCaptureInitializeArgs();
			eventArgs.setLocalStream(this);
			eventArgs.setAudio(args.getAudio());
			eventArgs.setAudioDeviceNumber(args.getAudioDeviceNumber());
			eventArgs.setDeviceNumber(args.getVideoDeviceNumber());
			eventArgs.setWidth(args.getVideoWidth());
			eventArgs.setHeight(args.getVideoHeight());
			eventArgs.setFrameRate(args.getVideoFrameRate());
			eventArgs.setClockRate(VideoCodec.getCaptureClockRate());
			getVideoCaptureProvider().initializeInternal(eventArgs);
			super.addVideoTrack(MediaStreamTrack.fromVideoCapture(getVideoCaptureProvider(), true));
			if (getVideoCaptureProvider().startInternal())
			{
				startVideoSuccess(args);
			}
			else
			{
				startVideoFailure(args, new Exception("Video device is unavailable."));
			}
		}
		catch (Exception ex)
		{
			startVideoFailure(args, ex);
		}
	}
	
	/**
	 * stop ends the whole stream and clears both providers, so a video failure after audio has
	 * started also tears down the running audio.
	 */
	private void startVideoFailure(LocalStartArgs args, Exception exception)
	{
		try
		{
			stop();
		}
		catch (Exception ex)
		{
		}
		raiseStartFailure(args, new Exception(StringExtensions.format("Could not access video device. {0}", exception.getMessage()), exception));
	}
	
	private void startVideoSuccess(LocalStartArgs args)
	{
		raiseStartSuccess(args);
	}
	
	/**
	 * Throws if initialize has not run. The base end is called before any providers are cleared.
	 * The render-provider factories are cleared too, so they must be set again before the stream
	 * is reused.
	 */
	public void stop() throws Exception
	{
		if (!_initialized)
		{
			throw new Exception("Local media stream must be initialized using Initialize before calling Stop.");
		}
		super.end();
		// Clearing the providers runs detach*Events, which removes this stream's handlers from the
		// old providers; the handlers stay for providers set later.
		setAudioCaptureProvider(null);
		setVideoCaptureProvider(null);
		setCreateAudioRenderProvider(null);
		setCreateVideoRenderProvider(null);
	}
	
	/**
	 * Returns the result of whichever action ran, not the new state: true means the resume or
	 * pause succeeded.
	 */
	public boolean toggleAudioPause()
	{
		boolean toggleAudioPause = false;
		if (getAudioIsPaused())
		{
			toggleAudioPause = resumeAudio();
		}
		else
		{
			toggleAudioPause = pauseAudio();
		}
		return toggleAudioPause;
	}
	
	public boolean toggleVideoPause()
	{
		boolean toggleVideoPause = false;
		if (getVideoIsPaused())
		{
			toggleVideoPause = resumeVideo();
		}
		else
		{
			toggleVideoPause = pauseVideo();
		}
		return toggleVideoPause;
	}
	
	/**
	 * Like the pause toggles, this returns whether the unmute or mute call succeeded, not whether
	 * the preview is now muted.
	 */
	public boolean toggleVideoPreviewMute()
	{
		boolean toggleVideoPreviewMute = false;
		if (getVideoPreviewIsMuted())
		{
			toggleVideoPreviewMute = unmuteVideoPreview();
		}
		else
		{
			toggleVideoPreviewMute = muteVideoPreview();
		}
		return toggleVideoPreviewMute;
	}
	
	/**
	 * Mirror of muteVideoPreview: true and the unmuted listeners only when a provider exists and
	 * its unmutePreview succeeds.
	 */
	public boolean unmuteVideoPreview()
	{
		boolean unmuteVideoPreview = false;
		boolean success = false;
		VideoCaptureProvider videoCaptureProvider = getVideoCaptureProvider();
		if (videoCaptureProvider != null && videoCaptureProvider.unmutePreview())
		{
			success = true;
		}
		if (success)
		{
			if (_onVideoPreviewUnmuted != null)
			{
				_onVideoPreviewUnmuted.invoke(this);
			}
		}
		unmuteVideoPreview = success;
		return unmuteVideoPreview;
	}
	
	public void useFrontVideoDevice()
	{
		this.setVideoDeviceNumber(getFrontVideoDeviceNumber());
	}
	
	/**
	 * Wraps to device 0 past the last name. With 3 devices and current device 2, the next number
	 * is 3, which is >= 3, so device 0 is chosen; with current device 0 it moves to 1. With no
	 * provider the count is 0, so 0 is passed and setAudioDeviceNumber does nothing.
	 */
	public void useNextAudioDevice()
	{
		int deviceCount = ArrayExtensions.getLength(getAudioDeviceNames());
		int nextDeviceNumber = getAudioDeviceNumber() + 1;
		setAudioDeviceNumber(nextDeviceNumber >= deviceCount ? 0 : nextDeviceNumber);
	}
	
	/**
	 * Same wrap-around as useNextAudioDevice, driven by the video device names and video device
	 * number.
	 */
	public void useNextVideoDevice()
	{
		int deviceCount = ArrayExtensions.getLength(getVideoDeviceNames());
		int nextDeviceNumber = getVideoDeviceNumber() + 1;
		setVideoDeviceNumber(nextDeviceNumber >= deviceCount ? 0 : nextDeviceNumber);
	}
	
	/**
	 * Passes 0 when no video provider is set, and setVideoDeviceNumber then does nothing.
	 */
	public void useRearVideoDevice()
	{
		this.setVideoDeviceNumber(getRearVideoDeviceNumber());
	}
}
