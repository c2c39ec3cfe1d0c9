/*
 * Starts local capture and reports the outcome through callbacks held on the caller's
 * GetMediaArgs. getMedia fills missing providers from DefaultProviders, copies settings onto a new
 * LocalMediaStream and attaches the args to that stream as a dynamic value. Stream initialization
 * then calls onLocalStreamInitialize, which starts the stream with LocalStartArgs built from the
 * same args. The start outcome returns to localStreamStartSuccess or localStreamStartFailure,
 * which read the args back from the stream, raise the success or failure callback, then the
 * complete callback, and detach the args. Device-name lookups are separate helpers.
 */
package fm.icelink.webrtc;

import fm.Global;
import fm.SingleAction;

/**
 * Provides a mechanism to obtain local media streams.
 */
public class UserMedia {

    /**
     * Gets the names of audio input devices.
     * @param audioCaptureProvider The audio capture provider whose devices you wish to enumerate.
     */
    public static String[] getAudioDeviceNames(AudioCaptureProvider audioCaptureProvider) {
        // A null provider yields an empty array rather than null, so callers can iterate the
        // result directly.
        if (audioCaptureProvider == null) {
            return new String[] { };
        }
        else {
            return audioCaptureProvider.getDeviceNames();
        }
    }

    /**
     * Gets the names of audio input devices.
     */
    public static String[] getAudioDeviceNames() {
        // DefaultProviders may have no audio provider for the platform, in which case the overload
        // above returns an empty array.
        return UserMedia.getAudioDeviceNames(
            DefaultProviders.getAudioCaptureProvider()
        );
    }

    /**
     * Attempts to perform a simultaneous capture of one or more media tracks, using
     * sensible defaults for unspecified constraints.
     * @param getMediaArgs Get media initialization arguments.
     */
    public static void getMedia(GetMediaArgs getMediaArgs) throws Exception {

        // Thrown directly to the caller, unlike start failures, which are reported later through
        // onFailure.
        if (getMediaArgs == null) {
            throw new Exception("getMediaArgs cannot be null.");
        }

        // build the new stream
        if (getMediaArgs.getAudio()) {
            // Defaults are resolved only for requested media; a requested track still without a
            // provider fails here rather than during start.
            if (getMediaArgs.getAudioCaptureProvider() == null) {
                getMediaArgs.setAudioCaptureProvider(DefaultProviders.getAudioCaptureProvider());
            }
            if (getMediaArgs.getAudioCaptureProvider() == null) {
                throw new Exception("AudioCaptureProvider must be set to capture audio media (no default exists for this platform).");
            }
        }

        // Render-provider factories are defaulted whatever the audio and video flags are.
        if (getMediaArgs.getCreateAudioRenderProvider() == null) {
            getMediaArgs.setCreateAudioRenderProvider(DefaultProviders.getCreateAudioRenderProvider());
        }

        // The capture default is requested with the preview scale, while the render factory below
        // uses the general video scale.
        if (getMediaArgs.getVideo()) {
            if (getMediaArgs.getVideoCaptureProvider() == null) {
                getMediaArgs.setVideoCaptureProvider(DefaultProviders.getVideoCaptureProvider(getMediaArgs.getDefaultVideoPreviewScale()));
            }
            if (getMediaArgs.getVideoCaptureProvider() == null) {
                throw new Exception("VideoCaptureProvider must be set to capture video media (no default exists for this platform).");
            }
        }

        if (getMediaArgs.getCreateVideoRenderProvider() == null) {
            getMediaArgs.setCreateVideoRenderProvider(DefaultProviders.getCreateVideoRenderProvider(getMediaArgs.getDefaultVideoScale()));
        }

        // Providers and scales are copied onto the stream now, whereas the start options (device
        // numbers, size, frame rate) are read from the args later in onLocalStreamInitialize.
        LocalMediaStream localStream = new LocalMediaStream();
        localStream.setAudioCaptureProvider(getMediaArgs.getAudioCaptureProvider());
        localStream.setVideoCaptureProvider(getMediaArgs.getVideoCaptureProvider());
        localStream.setCreateAudioRenderProvider(getMediaArgs.getCreateAudioRenderProvider());
        localStream.setCreateVideoRenderProvider(getMediaArgs.getCreateVideoRenderProvider());
        localStream.setDefaultVideoScale(getMediaArgs.getDefaultVideoScale());
        localStream.setDefaultVideoPreviewScale(getMediaArgs.getDefaultVideoPreviewScale());
        localStream.setDefaultVideoSource(getMediaArgs.getDefaultVideoSource());
        // The args ride on the stream so the static handlers, which receive only the stream or its
        // start arguments, can reach the caller's callbacks again.
        localStream.setDynamicValue(getMediaArgsKey, getMediaArgs);

        // An exception thrown by onLocalStreamInitialize, including one from localStream.start, is
        // caught here and raises none of the caller's callbacks.
        localStream.initialize(
            new SingleAction<LocalMediaStream>() {
                @Override
                public void invoke(LocalMediaStream localStream) {
                    try {
                        onLocalStreamInitialize(localStream);
                    }
                    catch (Exception ex) { }
                } 
            }
        );

    }

    /**
     * getMedia attaches the args under this key and the three stream handlers read them back with
     * it, so the value must match across all of them.
     */
    private static String getMediaArgsKey = "fm.icelink.webrtc.usermedia.getmediaargs";

    /**
     * Gets the names of video input devices.
     * @param videoCaptureProvider The video capture provider whose devices you wish to enumerate.
     */
    public static String[] getVideoDeviceNames(VideoCaptureProvider videoCaptureProvider) {
        // Same empty-array convention as the audio overload.
        if (videoCaptureProvider == null) {
            return new String[] { };
        }
        else {
            return videoCaptureProvider.getDeviceNames();
        }
    }

    /**
     * Gets the names of video input devices.
     */
    public static String[] getVideoDeviceNames() {
        // The default provider is requested with LayoutScale.Contain as its preview scale; if none
        // exists the result is empty.
        return UserMedia.getVideoDeviceNames(
            DefaultProviders.getVideoCaptureProvider(LayoutScale.Contain)
        );
    }

    /**
     * Failure path: onFailure is raised before onComplete, and the args are detached from the
     * stream only after both have run.
     */
    static void localStreamStartFailure(LocalStartFailureArgs startFailureArgs) {
        GetMediaArgs getMediaArgs = Global.tryCast(startFailureArgs.getLocalStream().getDynamicValue(getMediaArgsKey), GetMediaArgs.class);
        raiseGetMediaFailure(getMediaArgs, startFailureArgs.getException());
        raiseGetMediaComplete(getMediaArgs);
        startFailureArgs.getLocalStream().unsetDynamicValue(getMediaArgsKey);
    }

    /**
     * Mirrors the failure path: onSuccess, then onComplete, then detaching the args so the stream
     * no longer holds them once start has finished.
     */
    static void localStreamStartSuccess(LocalStartSuccessArgs startSuccessArgs) {
        GetMediaArgs getMediaArgs = Global.tryCast(startSuccessArgs.getLocalStream().getDynamicValue(getMediaArgsKey), GetMediaArgs.class);
        raiseGetMediaSuccess(getMediaArgs, startSuccessArgs.getLocalStream());
        raiseGetMediaComplete(getMediaArgs);
        startSuccessArgs.getLocalStream().unsetDynamicValue(getMediaArgsKey);
    }

    /**
     * Called from the initialize callback in getMedia; maps the stored args onto LocalStartArgs
     * and routes the stream's outcome back to the two handlers above.
     */
    static void onLocalStreamInitialize(LocalMediaStream localStream) throws Exception {
        // Read back from the stream because the initialize callback receives only the stream.
        GetMediaArgs getMediaArgs = Global.tryCast(localStream.getDynamicValue(getMediaArgsKey), GetMediaArgs.class);

        LocalStartArgs startArgs = new LocalStartArgs();
        startArgs.setAudio(getMediaArgs.getAudio());
        startArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
        startArgs.setVideo(getMediaArgs.getVideo());
        startArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
        startArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
        startArgs.setVideoHeight(getMediaArgs.getVideoHeight());
        startArgs.setVideoWidth(getMediaArgs.getVideoWidth());
        startArgs.setDefaultVideoScale(getMediaArgs.getDefaultVideoScale());
        startArgs.setDefaultVideoPreviewScale(getMediaArgs.getDefaultVideoPreviewScale());
        startArgs.setDefaultVideoSource(getMediaArgs.getDefaultVideoSource());
        // Both handlers swallow exceptions, so an exception from a caller's onSuccess or onFailure
        // skips the rest of that handler, including onComplete and detaching the args, without
        // surfacing.
        startArgs.setOnSuccess(
            new SingleAction<LocalStartSuccessArgs>() {
                @Override
                public void invoke(LocalStartSuccessArgs args) {
                    try {
                        localStreamStartSuccess(args);
                    }
                    catch (Exception ex) { }
                }
            }
        );
        startArgs.setOnFailure(
            new SingleAction<LocalStartFailureArgs>() {
                @Override
                public void invoke(LocalStartFailureArgs args) {
                    try {
                        localStreamStartFailure(args);
                    }
                    catch (Exception ex) { }
                }
            }
        );

        // Start is the last step; its outcome arrives through the handlers set above.
        localStream.start(startArgs);
    }

    /**
     * Complete args copy the request settings and dynamic properties but carry neither the stream
     * nor an exception, so a handler here cannot tell success from failure.
     */
    private static void raiseGetMediaComplete(GetMediaArgs getMediaArgs) {
        // Each raise method does nothing when the caller left that callback unset.
        if (getMediaArgs.getOnComplete() != null) {
            GetMediaCompleteArgs getMediaCompleteArgs = new GetMediaCompleteArgs();
            getMediaCompleteArgs.setDynamicProperties(getMediaArgs.getDynamicProperties());
            getMediaCompleteArgs.setAudio(getMediaArgs.getAudio());
            getMediaCompleteArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
            getMediaCompleteArgs.setVideo(getMediaArgs.getVideo());
            getMediaCompleteArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
            getMediaCompleteArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
            getMediaCompleteArgs.setVideoHeight(getMediaArgs.getVideoHeight());
            getMediaCompleteArgs.setVideoWidth(getMediaArgs.getVideoWidth());
            getMediaArgs.getOnComplete().invoke(getMediaCompleteArgs);
        }
    }

    /**
     * The exception is the one the stream reported for its start failure, passed through
     * unchanged.
     */
    private static void raiseGetMediaFailure(GetMediaArgs getMediaArgs, Exception ex) {
        if (getMediaArgs.getOnFailure() != null) {
            GetMediaFailureArgs getMediaFailureArgs = new GetMediaFailureArgs();
            getMediaFailureArgs.setDynamicProperties(getMediaArgs.getDynamicProperties());
            getMediaFailureArgs.setAudio(getMediaArgs.getAudio());
            getMediaFailureArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
            getMediaFailureArgs.setVideo(getMediaArgs.getVideo());
            getMediaFailureArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
            getMediaFailureArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
            getMediaFailureArgs.setVideoHeight(getMediaArgs.getVideoHeight());
            getMediaFailureArgs.setVideoWidth(getMediaArgs.getVideoWidth());
            getMediaFailureArgs.setException(ex);
            getMediaArgs.getOnFailure().invoke(getMediaFailureArgs);
        }
    }

    /**
     * Besides the request settings, success args carry the started stream, its preview control and
     * the device labels.
     */
    private static void raiseGetMediaSuccess(GetMediaArgs getMediaArgs, LocalMediaStream localStream) {
        if (getMediaArgs.getOnSuccess() != null) {
            AudioCaptureProvider audioCaptureProvider = localStream.getAudioCaptureProvider();
            VideoCaptureProvider videoCaptureProvider = localStream.getVideoCaptureProvider();

            GetMediaSuccessArgs getMediaSuccessArgs = new GetMediaSuccessArgs();
            getMediaSuccessArgs.setDynamicProperties(getMediaArgs.getDynamicProperties());
            getMediaSuccessArgs.setAudio(getMediaArgs.getAudio());
            getMediaSuccessArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
            getMediaSuccessArgs.setVideo(getMediaArgs.getVideo());
            getMediaSuccessArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
            getMediaSuccessArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
            getMediaSuccessArgs.setVideoHeight(getMediaArgs.getVideoHeight());
            getMediaSuccessArgs.setVideoWidth(getMediaArgs.getVideoWidth());
            getMediaSuccessArgs.setLocalStream(localStream);
            // Each provider-derived field is null when that provider is absent, e.g. an audio-only
            // request with no video provider set gives a null preview control and video label.
            getMediaSuccessArgs.setLocalVideoControl(videoCaptureProvider == null ? null : videoCaptureProvider.getPreviewControl());
            getMediaSuccessArgs.setAudioDeviceLabel(audioCaptureProvider == null ? null : audioCaptureProvider.getLabel());
            getMediaSuccessArgs.setVideoDeviceLabel(videoCaptureProvider == null ? null : videoCaptureProvider.getLabel());
            getMediaArgs.getOnSuccess().invoke(getMediaSuccessArgs);
        }
    }

}
