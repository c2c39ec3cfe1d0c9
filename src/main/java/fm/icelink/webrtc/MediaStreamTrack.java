/*
 * Builds a media track from one audio or video capture provider and a list of render providers,
 * and routes each captured frame to those renders while the track is enabled. The factory methods
 * create the track, call initialize to build the handler objects, then attach the capture
 * provider, which subscribes those handlers and sets kind, label and enabled. A local track looks
 * up or creates an encoder per registration and peer, feeds it queued RTCP packets, encodes the
 * buffer and hands it to each remote render. A non-local track passes buffers straight to its
 * renders. Mute and unmute reports from capture and renders update the track's muted flags and
 * raise track-level events, and a capture disconnect calls end, which tears down capture, renders
 * and encoders once, fires the ended event and drops the handlers. Separate lock objects guard the
 * ended flag, each render list and each encoder map.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.Delegate;
import fm.DoubleAction;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaStreamTrack
{
    /**
     * Current audio source; only setAudioCapture writes it, and the track's capture handlers are
     * attached to whichever provider it holds.
     */
    private AudioCaptureProvider __audioCapture;
    private void setAudioCapture(AudioCaptureProvider value)
    {
        // Passing the provider already held, or null when none is held, does nothing, so an
        // attached provider is never stopped or re-subscribed by a repeated call.
        if (__audioCapture == null ? value != null : !__audioCapture.equals(value))
        {
            if (__audioCapture != null)
            {
                // Handlers are detached before the old provider is stopped, so its shutdown is not
                // routed into this track's frame, mute or disconnect handlers.
                __audioCapture.removeOnFrame(_onAudioFrameCapturedEvent);
                __audioCapture.removeOnMuted(_onAudioCaptureMutedEvent);
                __audioCapture.removeOnUnmuted(_onAudioCaptureUnmutedEvent);
                __audioCapture.removeOnDisconnected(_onAudioDisconnectedEvent);
                // A failure to stop or destroy the old provider is only logged; the new value is
                // still installed below.
                try
                {
                    __audioCapture.stopInternal();
                    __audioCapture.destroyInternal();
                }
                catch (Exception ex)
                {
                    Log.error("Could not stop/destroy previous audio capture.", ex);
                }
            }
            __audioCapture = value;
            if (__audioCapture != null)
            {
                // Removing each handler before adding it means a provider that already carries
                // these handlers ends up with them attached once, not twice.
                __audioCapture.removeOnFrame(_onAudioFrameCapturedEvent);
                __audioCapture.removeOnMuted(_onAudioCaptureMutedEvent);
                __audioCapture.removeOnUnmuted(_onAudioCaptureUnmutedEvent);
                __audioCapture.removeOnDisconnected(_onAudioDisconnectedEvent);
                __audioCapture.addOnFrame(_onAudioFrameCapturedEvent);
                __audioCapture.addOnMuted(_onAudioCaptureMutedEvent);
                __audioCapture.addOnUnmuted(_onAudioCaptureUnmutedEvent);
                __audioCapture.addOnDisconnected(_onAudioDisconnectedEvent);
                // Attaching audio sets the kind to Audio, copies the provider's label and turns
                // enabled on, which lets frames and mute events start flowing through the
                // handlers.
                setKind(MediaStreamTrackKind.Audio);
                setLabel(__audioCapture.getLabel());
                setEnabled(true);
            }
            else
            {
                // Clearing the capture disables the track, so the frame and mute handlers ignore
                // any further input; kind and label keep their last values.
                setEnabled(false);
            }
        }
    }
    AudioCaptureProvider getAudioCapture()
    {
        return __audioCapture;
    }

    /**
     * True only while a capture provider is attached; every frame and mute handler checks it
     * before doing anything.
     */
    private boolean _enabled;
    private void setEnabled(boolean value)
    {
        _enabled = value;
    }
    public boolean getEnabled()
    {
        return _enabled;
    }

    /**
     * Set once by end, under the ended lock, and never cleared, so a second call to end returns at
     * once.
     */
    private boolean _ended;
    private void setEnded(boolean value)
    {
        _ended = value;
    }
    public boolean getEnded()
    {
        return _ended;
    }

    /**
     * Updated by the capture mute and unmute handlers from either the audio or the video provider.
     */
    private boolean __captureMuted;
    private void setCaptureMuted(boolean value)
    {
        __captureMuted = value;
    }
    public boolean getIsCaptureMuted()
    {
        return __captureMuted;
    }

    /**
     * Updated by the render mute and unmute handlers; it reflects the most recent report from any
     * attached render.
     */
    private boolean __renderMuted;
    private void setRenderMuted(boolean value)
    {
        __renderMuted = value;
    }
    public boolean getIsRenderMuted()
    {
        return __renderMuted;
    }

    private MediaStreamTrackKind _kind;
    private void setKind(MediaStreamTrackKind value)
    {
        _kind = value;
    }
    public MediaStreamTrackKind getKind()
    {
        return _kind;
    }

    private String _label;
    private void setLabel(String value)
    {
        _label = value;
    }
    public String getLabel()
    {
        return _label;
    }

    /**
     * Set by initialize from the factory argument. It selects the frame path: true encodes per
     * remote render, false passes buffers through unchanged.
     */
    private boolean _local;
    private void setLocal(boolean value)
    {
        _local = value;
    }
    public boolean getLocal()
    {
        return _local;
    }

    private MediaStreamTrackState _state;
    private void setState(MediaStreamTrackState value)
    {
        _state = value;
    }
    public MediaStreamTrackState getState()
    {
        return _state;
    }

    private VideoCaptureProvider __videoCapture;
    /**
     * Same replace, teardown and subscribe steps as setAudioCapture, applied to the video
     * provider. Attaching video sets the kind to Video, so a track that gets both providers
     * reports whichever was set last.
     */
    void setVideoCapture(VideoCaptureProvider value)
    {
        if (__videoCapture == null ? value != null : !__videoCapture.equals(value))
        {
            if (__videoCapture != null)
            {
                __videoCapture.removeOnFrame(_onVideoFrameCapturedEvent);
                __videoCapture.removeOnMuted(_onVideoCaptureMutedEvent);
                __videoCapture.removeOnUnmuted(_onVideoCaptureUnmutedEvent);
                __videoCapture.removeOnDisconnected(_onVideoDisconnectedEvent);
                try
                {
                    __videoCapture.stopInternal();
                    __videoCapture.destroyInternal();
                }
                catch (Exception ex)
                {
                    Log.error("Could not stop/destroy previous video capture.", ex);
                }
            }
            __videoCapture = value;
            if (__videoCapture != null)
            {
                __videoCapture.removeOnFrame(_onVideoFrameCapturedEvent);
                __videoCapture.removeOnMuted(_onVideoCaptureMutedEvent);
                __videoCapture.removeOnUnmuted(_onVideoCaptureUnmutedEvent);
                __videoCapture.removeOnDisconnected(_onVideoDisconnectedEvent);
                __videoCapture.addOnFrame(_onVideoFrameCapturedEvent);
                __videoCapture.addOnMuted(_onVideoCaptureMutedEvent);
                __videoCapture.addOnUnmuted(_onVideoCaptureUnmutedEvent);
                __videoCapture.addOnDisconnected(_onVideoDisconnectedEvent);
                setKind(MediaStreamTrackKind.Video);
                setLabel(__videoCapture.getLabel());
                setEnabled(true);
            }
            else
            {
                setEnabled(false);
            }
        }
    }
    VideoCaptureProvider getVideoCapture()
    {
        return __videoCapture;
    }

    /**
     * Copied from each captured video frame even while the track is disabled. It stays 0 until the
     * first frame arrives.
     */
    private int __videoWidth;
    private void setVideoWidth(int value)
    {
        __videoWidth = value;
    }
    public int getVideoWidth()
    {
        return __videoWidth;
    }

    private int __videoHeight;
    private void setVideoHeight(int value)
    {
        __videoHeight = value;
    }
    public int getVideoHeight()
    {
        return __videoHeight;
    }

    /**
     * Guards only the check-and-set of the ended flag in end. The teardown that follows runs
     * outside this lock.
     */
    private Object _endedLock;
    /**
     * end replaces these lists with new empty ones under the matching lock. Readers go through
     * getAudioRenders and getVideoRenders, which return array copies.
     */
    private ArrayList<AudioRenderProvider> __audioRenders;
    private ArrayList<VideoRenderProvider> __videoRenders;
    private Object __audioRendersLock;
    private Object __videoRendersLock;
    /**
     * Encoders are keyed by registration key, or by registration key plus ":" and peer id. They
     * are created lazily by getAudioCodec and getVideoCodec and destroyed by end.
     */
    private HashMap<String, AudioCodec> __audioEncoders;
    private HashMap<String, VideoCodec> __videoEncoders;
    private Object __audioEncodersLock;
    private Object __videoEncodersLock;

    /**
     * Allocates only the collections and locks. Handlers, the local flag and the capture provider
     * come from the factory methods, so a track built with this constructor alone has null handler
     * fields and is disabled.
     */
    public MediaStreamTrack()
    {
        _endedLock = new Object();
        __audioRenders = new ArrayList<AudioRenderProvider>();
        __videoRenders = new ArrayList<VideoRenderProvider>();
        __audioRendersLock = new Object();
        __videoRendersLock = new Object();
        __audioEncoders = new HashMap<String, AudioCodec>();
        __videoEncoders = new HashMap<String, VideoCodec>();
        __audioEncodersLock = new Object();
        __videoEncodersLock = new Object();
    }

    /**
     * Must run before any capture provider or render is attached, because those steps register the
     * handler fields created here. end sets the fields back to null.
     */
    private void initialize(boolean local)
    {
        setLocal(local);

        // create events

        _onAudioFrameCapturedEvent = new SingleAction<AudioFrameCapturedArgs>()
        {
            @Override
            public void invoke(AudioFrameCapturedArgs e)
            {
                // Any exception from the track's processing is dropped here, so it never
                // propagates back into the provider that raised the event; the same pattern is
                // used by every handler below.
                try
                {
                    onAudioFrameCaptured(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        // Forwards video frames to onVideoFrameCaptured, which also records the frame size.
        _onVideoFrameCapturedEvent = new SingleAction<VideoFrameCapturedArgs>()
        {
            @Override
            public void invoke(VideoFrameCapturedArgs e)
            {
                try
                {
                    onVideoFrameCaptured(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        _onAudioCaptureMutedEvent = new SingleAction<AudioCaptureMutedArgs>()
        {
            @Override
            public void invoke(AudioCaptureMutedArgs e)
            {
                try
                {
                    onAudioCaptureMuted(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        _onVideoCaptureMutedEvent = new SingleAction<VideoCaptureMutedArgs>()
        {
            @Override
            public void invoke(VideoCaptureMutedArgs e)
            {
                try
                {
                    onVideoCaptureMuted(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        _onAudioCaptureUnmutedEvent = new SingleAction<AudioCaptureUnmutedArgs>()
        {
            @Override
            public void invoke(AudioCaptureUnmutedArgs e)
            {
                try
                {
                    onAudioCaptureUnmuted(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        _onVideoCaptureUnmutedEvent = new SingleAction<VideoCaptureUnmutedArgs>()
        {
            @Override
            public void invoke(VideoCaptureUnmutedArgs e)
            {
                try
                {
                    onVideoCaptureUnmuted(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        // The render mute and unmute handlers are attached to each render by addAudioRender and
        // addVideoRender, not to the capture provider.
        _onAudioRenderMutedEvent = new SingleAction<AudioRenderMutedArgs>()
        {
            @Override
            public void invoke(AudioRenderMutedArgs e)
            {
                try
                {
                    onAudioRenderMuted(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        _onVideoRenderMutedEvent = new SingleAction<VideoRenderMutedArgs>()
        {
            @Override
            public void invoke(VideoRenderMutedArgs e)
            {
                try
                {
                    onVideoRenderMuted(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        _onAudioRenderUnmutedEvent = new SingleAction<AudioRenderUnmutedArgs>()
        {
            @Override
            public void invoke(AudioRenderUnmutedArgs e)
            {
                try
                {
                    onAudioRenderUnmuted(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        _onVideoRenderUnmutedEvent = new SingleAction<VideoRenderUnmutedArgs>()
        {
            @Override
            public void invoke(VideoRenderUnmutedArgs e)
            {
                try
                {
                    onVideoRenderUnmuted(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        // A capture disconnect reaches onAudioDisconnected, which ends the whole track.
        _onAudioDisconnectedEvent = new SingleAction<AudioCaptureDisconnectedArgs>()
        {
            @Override
            public void invoke(AudioCaptureDisconnectedArgs e)
            {
                try
                {
                    onAudioDisconnected(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        _onVideoDisconnectedEvent = new SingleAction<VideoCaptureDisconnectedArgs>()
        {
            @Override
            public void invoke(VideoCaptureDisconnectedArgs e)
            {
                try
                {
                    onVideoDisconnected(e);
                }
                catch (Exception ex)
                {
                }
            }
        };
    }

    /**
     * With a null provider, setAudioCapture finds nothing to change, so the track stays disabled
     * and its kind and label remain null.
     */
    static MediaStreamTrack fromAudioCapture(AudioCaptureProvider audioCapture, boolean local)
    {
        MediaStreamTrack track = new MediaStreamTrack();
        track.initialize(local);
        track.setAudioCapture(audioCapture);
        return track;
    }

    /**
     * Same construction order as fromAudioCapture: handlers first, then the video provider that
     * subscribes them.
     */
    static MediaStreamTrack fromVideoCapture(VideoCaptureProvider videoCapture, boolean local)
    {
        MediaStreamTrack track = new MediaStreamTrack();
        track.initialize(local);
        track.setVideoCapture(videoCapture);
        return track;
    }

    /**
     * Runs its teardown once per track. Later calls, including those from a second disconnect
     * event, return at once.
     */
    void end()
    {
        // The check and the set happen under one lock, so when calls race only the first proceeds.
        synchronized(_endedLock)
        {
            if (getEnded())
            {
                return;
            }
            setEnded(true);
        }

        try
        {
            // stop capture providers

            setAudioCapture(null);
            // Clearing both captures detaches handlers, stops and destroys each provider and sets
            // enabled false, so frames that arrive during the rest of the teardown are ignored.
            setVideoCapture(null);

            // destroy render providers

            synchronized(__audioRendersLock)
            {
                // destroyInternal is not wrapped per render here. An exception jumps to the outer
                // catch, and the remaining renders, encoders, the ended event and the handler
                // reset are then skipped.
                for (AudioRenderProvider audioRender: __audioRenders)
                {
                    audioRender.destroyInternal();
                }
                // A fresh list is used instead of clearing, so an array copy already handed out by
                // getAudioRenders is unaffected.
                __audioRenders = new ArrayList<AudioRenderProvider>();
            }
            synchronized(__videoRendersLock) {
                for (VideoRenderProvider videoRender: __videoRenders)
                {
                    videoRender.destroyInternal();
                }
                __videoRenders = new ArrayList<VideoRenderProvider>();
            }

            // destroy codecs

            synchronized(__audioEncodersLock)
            {
                // Each encoder failure is logged with its key, and the loop continues with the
                // next encoder.
                for (AudioCodec audioEncoder: HashMapExtensions.getValues(__audioEncoders))
                {
                    Log.infoFormat("Destroying audio encoder: {0}", new String[] { audioEncoder.getKey() });
                    try
                    {
                        audioEncoder.destroyInternal();
                    }
                    catch (Exception ex)
                    {
                        Log.error(StringExtensions.format("Could not destroy audio encoder: {0}", audioEncoder.getKey()), ex);
                    }
                }
                __audioEncoders = new HashMap<String, AudioCodec>();
            }
            synchronized(__videoEncodersLock)
            {
                for (VideoCodec videoEncoder: HashMapExtensions.getValues(__videoEncoders))
                {
                    Log.infoFormat("Destroying video encoder: {0}", new String[] { videoEncoder.getKey() });
                    try
                    {
                        videoEncoder.destroyInternal();
                    }
                    catch (Exception ex)
                    {
                        Log.error(StringExtensions.format("Could not destroy video encoder: {0}", videoEncoder.getKey()), ex);
                    }
                }
                __videoEncoders = new HashMap<String, VideoCodec>();
            }

            // fire event

            if (_onEnded != null) _onEnded.invoke(this);

            // destroy delegates

            _onAudioFrameCapturedEvent = null;
            // Handlers are cleared only after the ended event has fired. Because the ended flag
            // stays true, end never runs this teardown again.
            _onVideoFrameCapturedEvent = null;
            _onAudioCaptureMutedEvent = null;
            _onVideoCaptureMutedEvent = null;
            _onAudioCaptureUnmutedEvent = null;
            _onVideoCaptureUnmutedEvent = null;
            _onAudioRenderMutedEvent = null;
            _onVideoRenderMutedEvent = null;
            _onAudioRenderUnmutedEvent = null;
            _onVideoRenderUnmutedEvent = null;
            _onAudioDisconnectedEvent = null;
            _onVideoDisconnectedEvent = null;
        }
        catch (Exception ex)
        {
            // Catches any failure in the steps above, including a throwing ended listener, and
            // only logs it.
            Log.error("Could not end media track.", ex);
        }
    }

    /**
     * The list accepts duplicates: adding the same render twice puts it in the list twice, so it
     * receives each frame twice.
     */
    void addAudioRender(AudioRenderProvider audioRender)
    {
        synchronized(__audioRendersLock)
        {
            audioRender.removeOnMuted(_onAudioRenderMutedEvent);
            audioRender.removeOnUnmuted(_onAudioRenderUnmutedEvent);
            audioRender.addOnMuted(_onAudioRenderMutedEvent);
            audioRender.addOnUnmuted(_onAudioRenderUnmutedEvent);
            __audioRenders.add(audioRender);
        }
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate while other threads add or
     * remove renders. It is an empty array when no render is attached.
     */
    AudioRenderProvider[] getAudioRenders()
    {
        synchronized (__audioRendersLock)
        {
            return __audioRenders.toArray(new AudioRenderProvider[0]);
        }
    }

    /**
     * Handlers are detached even when the render is not in the list. In that case the result is
     * false, and with duplicates only the first occurrence is removed.
     */
    boolean removeAudioRender(AudioRenderProvider audioRender)
    {
        synchronized(__audioRendersLock) {
            audioRender.removeOnMuted(_onAudioRenderMutedEvent);
            audioRender.removeOnUnmuted(_onAudioRenderUnmutedEvent);
            return __audioRenders.remove(audioRender);
        }
    }

    /**
     * Same subscribe-then-append steps as addAudioRender, for video renders and their mute
     * handlers.
     */
    void addVideoRender(VideoRenderProvider videoRender)
    {
        synchronized(__videoRendersLock) {
            videoRender.removeOnMuted(_onVideoRenderMutedEvent);
            videoRender.removeOnUnmuted(_onVideoRenderUnmutedEvent);
            videoRender.addOnMuted(_onVideoRenderMutedEvent);
            videoRender.addOnUnmuted(_onVideoRenderUnmutedEvent);
            __videoRenders.add(videoRender);
        }
    }

    VideoRenderProvider[] getVideoRenders()
    {
        synchronized(__videoRendersLock)
        {
            return __videoRenders.toArray(new VideoRenderProvider[0]);
        }
    }

    /**
     * Mirrors removeAudioRender: handlers are detached first, and the result says whether the
     * render was found in the list.
     */
    boolean removeVideoRender(VideoRenderProvider videoRender)
    {
        synchronized(__videoRendersLock) {
            videoRender.removeOnMuted(_onVideoRenderMutedEvent);
            videoRender.removeOnUnmuted(_onVideoRenderUnmutedEvent);
            return __videoRenders.remove(videoRender);
        }
    }

    /**
     * Returns the cached encoder for this registration and peer, creating and caching it on first
     * use. The lookup and the creation share the lock, so concurrent frames for one key create at
     * most one encoder.
     */
    private AudioCodec getAudioCodec(AudioRegistration registration, Conference conference, Link link, String peerId, Object peerState)
    {
        AudioCodec audioCodec = null;
        synchronized(__audioEncodersLock)
        {
            String key = registration.getKey();
            // The key is per peer when a peer id is known. For example, registration key "reg"
            // with peer "abc" gives "reg:abc". With no peer, every render using "reg" shares one
            // encoder.
            if (peerId != null)
            {
                key = StringExtensions.concat(key, ":", peerId);
            }
            Holder<AudioCodec> audioEncoderHolder = new Holder<AudioCodec>(audioCodec);
            // Returns false on a miss, and the holder value read next is then not used as a cached
            // encoder.
            boolean foundExisting = HashMapExtensions.tryGetValue(
                __audioEncoders,
                key,
                audioEncoderHolder);
            audioCodec = audioEncoderHolder.getValue();
            // If creation throws, the error is logged, null is returned and nothing is cached, so
            // the next frame tries to create the encoder again.
            if (!foundExisting)
            {
                Log.infoFormat("Creating audio encoder: {0}", new String[] { key });
                try
                {
                    audioCodec = registration.createCodec(
                        CodecUsage.Encoder,
                        conference,
                        link,
                        peerId,
                        peerState);
                    HashMapExtensions.getItem(__audioEncoders).put(key, audioCodec);
                }
                catch (Exception ex)
                {
                    Log.error(StringExtensions.format("Could not create audio encoder: {0}", key), ex);
                }
            }
        }
        return audioCodec;
    }

    /**
     * Video counterpart of getAudioCodec, with the same key rule, locking and retry on failed
     * creation.
     */
    private VideoCodec getVideoCodec(VideoRegistration registration, Conference conference, Link link, String peerId, Object peerState)
    {
        VideoCodec videoCodec = null;
        synchronized(__videoEncodersLock)
        {
            String key = registration.getKey();
            if (peerId != null)
            {
                key = StringExtensions.concat(key, ":", peerId);
            }
            Holder<VideoCodec> videoEncoderHolder = new Holder<VideoCodec>(videoCodec);
            boolean foundExisting = HashMapExtensions.tryGetValue(
                __videoEncoders,
                key,
                videoEncoderHolder);
            videoCodec = videoEncoderHolder.getValue();
            if (!foundExisting)
            {
                Log.infoFormat("Creating video encoder: {0}", new String[] { key });
                try
                {
                    videoCodec = registration.createCodec(
                        CodecUsage.Encoder,
                        conference,
                        link,
                        peerId,
                        peerState);
                    HashMapExtensions.getItem(__videoEncoders).put(key, videoCodec);
                }
                catch (Exception ex)
                {
                    Log.error(StringExtensions.format("Could not create video encoder: {0}", key), ex);
                }
            }
        }
        return videoCodec;
    }

    /**
     * Pushes a buffer to every render through render; the frame path uses renderInternal instead.
     * Each render works on a snapshot, and a failing render is logged while the rest still run.
     */
    public void renderAudio(AudioBuffer audioBuffer)
    {
        for (AudioRenderProvider audioRender: getAudioRenders())
        {
            try
            {
                audioRender.render(audioBuffer);
            }
            catch (Exception ex)
            {
                Log.error("Could not render audio.", ex);
            }
        }
    }

    public void renderVideo(VideoBuffer videoBuffer)
    {
        for (VideoRenderProvider videoRender : getVideoRenders())
        {
            try
            {
                videoRender.render(videoBuffer);
            }
            catch (Exception ex)
            {
                Log.error("Could not render video.", ex);
            }
        }
    }

    /**
     * Reads the capture provider's volume, or 1 when no audio capture is attached.
     */
    public float getCaptureVolume()
    {
        AudioCaptureProvider audioCapture = getAudioCapture();
        return audioCapture != null ? audioCapture.getVolume() : 1;
    }
    public void setCaptureVolume(float value)
    {
        AudioCaptureProvider audioCapture = getAudioCapture();
        if (audioCapture != null)
        {
            audioCapture.setVolume(value);
        }
    }

    /**
     * Reports the first render's volume as the track's render volume, or 1 when no render is
     * attached.
     */
    public float getRenderVolume()
    {
        AudioRenderProvider[] audioRenders = getAudioRenders();
        return audioRenders != null && 0 < ArrayExtensions.getLength(audioRenders) ? audioRenders[0].getVolume() : 1;
    }
    /**
     * Applies the value to each render attached now. Renders added later keep their own volume.
     */
    public void setRenderVolume(float value)
    {
        AudioRenderProvider[] audioRenders = getAudioRenders();
        if (audioRenders != null)
        {
            for (AudioRenderProvider audioRender: audioRenders)
            {
                audioRender.setVolume(value);
            }
        }
    }

    /**
     * Only a RemoteAudioCaptureProvider carries this flag. For any other provider, or when none is
     * attached, the getter returns false and the setter does nothing.
     */
    public boolean getDisablePLC()
    {
        AudioCaptureProvider audioCapture = getAudioCapture();
        if (audioCapture != null)
        {
            RemoteAudioCaptureProvider remoteAudio = Global.tryCast(audioCapture, RemoteAudioCaptureProvider.class);
            if (remoteAudio != null)
            {
                return remoteAudio.getDisablePLC();
            }
        }
        return false;
    }
    public void setDisablePLC(boolean value)
    {
        AudioCaptureProvider audioCapture = getAudioCapture();
        if (audioCapture != null)
        {
            RemoteAudioCaptureProvider remoteAudio = Global.tryCast(audioCapture, RemoteAudioCaptureProvider.class);
            if (remoteAudio != null)
            {
                remoteAudio.setDisablePLC(value);
            }
        }
    }

    /**
     * Only a RemoteVideoCaptureProvider carries this flag. For any other provider, or when none is
     * attached, the getter returns false and the setter does nothing.
     */
    public boolean getDisablePLI()
    {
        VideoCaptureProvider videoCapture = getVideoCapture();
        if (videoCapture != null)
        {
            RemoteVideoCaptureProvider remoteVideo = Global.tryCast(videoCapture, RemoteVideoCaptureProvider.class);
            if (remoteVideo != null)
            {
                return remoteVideo.getDisablePLI();
            }
        }
        return false;
    }
    public void setDisablePLI(boolean value)
    {
        VideoCaptureProvider videoCapture = getVideoCapture();
        if (videoCapture != null)
        {
            RemoteVideoCaptureProvider remoteVideo = Global.tryCast(videoCapture, RemoteVideoCaptureProvider.class);
            if (remoteVideo != null)
            {
                remoteVideo.setDisablePLI(value);
            }
        }
    }

    /**
     * Bridge handlers built by initialize and attached to the capture provider and renders.
     * Keeping them as fields is what lets the same instances be removed later.
     */
    private SingleAction<AudioFrameCapturedArgs> _onAudioFrameCapturedEvent;
    private SingleAction<VideoFrameCapturedArgs> _onVideoFrameCapturedEvent;
    private SingleAction<AudioCaptureMutedArgs> _onAudioCaptureMutedEvent;
    private SingleAction<VideoCaptureMutedArgs> _onVideoCaptureMutedEvent;
    private SingleAction<AudioCaptureUnmutedArgs> _onAudioCaptureUnmutedEvent;
    private SingleAction<VideoCaptureUnmutedArgs> _onVideoCaptureUnmutedEvent;
    private SingleAction<AudioRenderMutedArgs> _onAudioRenderMutedEvent;
    private SingleAction<VideoRenderMutedArgs> _onVideoRenderMutedEvent;
    private SingleAction<AudioRenderUnmutedArgs> _onAudioRenderUnmutedEvent;
    private SingleAction<VideoRenderUnmutedArgs> _onVideoRenderUnmutedEvent;
    private SingleAction<AudioCaptureDisconnectedArgs> _onAudioDisconnectedEvent;
    private SingleAction<VideoCaptureDisconnectedArgs> _onVideoDisconnectedEvent;

    // events

    private SingleAction<MediaStreamTrack> _onCaptureMuted;
    /**
     * Delegate.combine merges the new listener with those already registered. The listener is
     * returned so the caller can keep it for removeOnCaptureMuted; the other add methods below
     * follow the same pattern.
     */
    public SingleAction<MediaStreamTrack> addOnCaptureMuted(SingleAction<MediaStreamTrack> value)
    {
        _onCaptureMuted = Delegate.combine(_onCaptureMuted, value);
        return value;
    }
    public void removeOnCaptureMuted(SingleAction<MediaStreamTrack> value)
    {
        _onCaptureMuted = Delegate.remove(_onCaptureMuted, value);
    }

    private SingleAction<MediaStreamTrack> _onCaptureUnmuted;
    public SingleAction<MediaStreamTrack> addOnCaptureUnmuted(SingleAction<MediaStreamTrack> value)
    {
        _onCaptureUnmuted = Delegate.combine(_onCaptureUnmuted, value);
        return value;
    }
    public void removeOnCaptureUnmuted(SingleAction<MediaStreamTrack> value)
    {
        _onCaptureUnmuted = Delegate.remove(_onCaptureUnmuted, value);
    }

    private SingleAction<MediaStreamTrack> _onRenderMuted;
    public SingleAction<MediaStreamTrack> addOnRenderMuted(SingleAction<MediaStreamTrack> value)
    {
        _onRenderMuted = Delegate.combine(_onRenderMuted, value);
        return value;
    }
    public void removeOnRenderMuted(SingleAction<MediaStreamTrack> value)
    {
        _onRenderMuted = Delegate.remove(_onRenderMuted, value);
    }

    private SingleAction<MediaStreamTrack> _onRenderUnmuted;
    public SingleAction<MediaStreamTrack> addOnRenderUnmuted(SingleAction<MediaStreamTrack> value)
    {
        _onRenderUnmuted = Delegate.combine(_onRenderUnmuted, value);
        return value;
    }
    public void removeOnRenderUnmuted(SingleAction<MediaStreamTrack> value)
    {
        _onRenderUnmuted = Delegate.remove(_onRenderUnmuted, value);
    }

    /**
     * Raised at most once, from end, after captures, renders and encoders are torn down and before
     * the handler fields are cleared.
     */
    private SingleAction<MediaStreamTrack> _onEnded;
    public SingleAction<MediaStreamTrack> addOnEnded(SingleAction<MediaStreamTrack> value)
    {
        _onEnded = Delegate.combine(_onEnded, value);
        return value;
    }
    public void removeOnEnded(SingleAction<MediaStreamTrack> value)
    {
        _onEnded = Delegate.remove(_onEnded, value);
    }

    /**
     * Raised for every audio frame while the track is enabled, before the frame is routed to
     * renders.
     */
    private DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs> _onAudioCaptured;
    public DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs> addOnAudioCaptured(DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs> value)
    {
        _onAudioCaptured = Delegate.combine(_onAudioCaptured, value);
        return value;
    }
    public void removeOnAudioCaptured(DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs> value)
    {
        _onAudioCaptured = Delegate.remove(_onAudioCaptured, value);
    }

    private DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> _onVideoCaptured;
    public DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> addOnVideoCaptured(DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> value)
    {
        _onVideoCaptured = Delegate.combine(_onVideoCaptured, value);
        return value;
    }
    public void removeOnVideoCaptured(DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> value)
    {
        _onVideoCaptured = Delegate.remove(_onVideoCaptured, value);
    }

    /**
     * Routes one captured audio frame. Nothing happens while disabled, which covers the time
     * before a capture is attached and after end.
     */
    final void onAudioFrameCaptured(AudioFrameCapturedArgs e)
    {
        if (getEnabled())
        {
            if (_onAudioCaptured != null) _onAudioCaptured.invoke(this, e);

            AudioRenderProvider[] audioRenders = getAudioRenders();
            // A local track encodes per render; each render may have its own encoder and peer
            // filter.
            if (getLocal())
            {
                for (AudioRenderProvider audioRender: audioRenders)
                {
                    // Precondition for local tracks: every audio render must be a
                    // RemoteAudioRenderProvider. Any other render throws ClassCastException here,
                    // which stops routing of this frame; when called through the frame handler the
                    // exception is swallowed.
                    RemoteAudioRenderProvider remoteAudioRender = (RemoteAudioRenderProvider)audioRender;

                    boolean isValid = true;
                    Link link = null;
                    String peerId = null;
                    Object peerState = null;
                    // A frame with a peer list goes only to renders whose link peer is in it. For
                    // example, peers {"a","b"} with link peer "c" skips that render. With no list
                    // or no link, the render is used and its encoder is keyed without a peer.
                    if (e.getPeerIds() != null && remoteAudioRender.getLink() != null)
                    {
                        link = remoteAudioRender.getLink();
                        peerId = link.getPeerId();
                        peerState = link.getPeerState();
                        isValid = peerIdExists(peerId, e.getPeerIds());
                    }
                    if (isValid)
                    {
                        AudioCodec audioCodec = getAudioCodec(
                            remoteAudioRender.getRegistration(),
                            remoteAudioRender.getConference(),
                            link,
                            peerId,
                            peerState);
                        if (audioCodec != null)
                        {
                            // Queued RTCP packets are given to the encoder before it encodes this
                            // frame.
                            RTCPPacket[] queuedRtcPs = remoteAudioRender.dequeueRtcpPackets();
                            if (queuedRtcPs != null)
                            {
                                audioCodec.processRTCP(queuedRtcPs);
                            }
                            // A render that bypasses encoding still receives the buffer,
                            // unencoded.
                            if (!remoteAudioRender.getBypassEncode())
                            {
                                e.getBuffer().encode(audioCodec);
                            }
                            // The same buffer object is handed to each render in turn, after any
                            // encode for that render.
                            remoteAudioRender.renderInternal(e.getBuffer());
                        }
                    }
                }
            }
            else
            {
                // Non-local tracks skip encoding and the peer filter and hand the buffer straight
                // to each render.
                for (AudioRenderProvider audioRender: audioRenders)
                {
                    audioRender.renderInternal(e.getBuffer());
                }
            }
        }
    }

    /**
     * Same routing as onAudioFrameCaptured for video, with each video render required to be a
     * RemoteVideoRenderProvider on a local track.
     */
    final void onVideoFrameCaptured(VideoFrameCapturedArgs e)
    {
        // The size is recorded before the enabled check, so getVideoWidth and getVideoHeight
        // follow the source even while the track is disabled.
        setVideoWidth(e.getBuffer().getWidth());
        setVideoHeight(e.getBuffer().getHeight());

        if (getEnabled())
        {
            if (_onVideoCaptured != null) _onVideoCaptured.invoke(this, e);

            VideoRenderProvider[] videoRenders = getVideoRenders();
            if (getLocal())
            {
                for (VideoRenderProvider videoRender: videoRenders)
                {
                    RemoteVideoRenderProvider remoteVideoRender = (RemoteVideoRenderProvider)videoRender;

                    boolean isValid = true;
                    Link link = null;
                    String peerId = null;
                    Object peerState = null;
                    if (e.getPeerIds() != null && remoteVideoRender.getLink() != null)
                    {
                        link = remoteVideoRender.getLink();
                        peerId = link.getPeerId();
                        peerState = link.getPeerState();
                        isValid = peerIdExists(peerId, e.getPeerIds());
                    }
                    if (isValid)
                    {
                        VideoCodec videoCodec = getVideoCodec(
                            remoteVideoRender.getRegistration(),
                            remoteVideoRender.getConference(),
                            link,
                            peerId,
                            peerState);
                        if (videoCodec != null)
                        {
                            RTCPPacket[] queuedRtcPs = remoteVideoRender.dequeueRtcpPackets();
                            if (queuedRtcPs != null)
                            {
                                videoCodec.processRTCP(queuedRtcPs);
                            }
                            if (!remoteVideoRender.getBypassEncode())
                            {
                                e.getBuffer().encode(videoCodec);
                            }
                            remoteVideoRender.renderInternal(e.getBuffer());
                        }
                    }
                }
            }
            else
            {
                for (VideoRenderProvider videoRender: videoRenders)
                {
                    videoRender.renderInternal(e.getBuffer());
                }
            }
        }
    }

    /**
     * Linear scan that stops at the first match. For example, "b" in {"a","b","c"} returns true
     * after two comparisons, and an empty array returns false.
     */
    private boolean peerIdExists(String peerId, String[] peerIds)
    {
        boolean exists = false;
        for (String myPeerId: peerIds)
        {
            // A null peer id matches only a null entry; otherwise equals compares the strings.
            if (peerId == null ? peerId == myPeerId : peerId.equals(myPeerId))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Returns true when no capture is attached. With one provider it returns that provider's
     * result; with both, the video result overwrites the audio one.
     */
    public boolean muteCapture()
    {
        boolean didMute = true;

        // audio
        AudioCaptureProvider audioCapture = getAudioCapture();
        if (audioCapture != null)
        {
            didMute = audioCapture.mute();
        }

        // video
        VideoCaptureProvider videoCapture = getVideoCapture();
        if (videoCapture != null)
        {
            didMute = videoCapture.mute();
        }

        return didMute;
    }
    /**
     * Same result rule as muteCapture: the video provider's answer wins when both are attached.
     */
    public boolean unmuteCapture()
    {
        boolean didUnmute = true;

        // audio
        AudioCaptureProvider audioCapture = getAudioCapture();
        if (audioCapture != null)
        {
            didUnmute = audioCapture.unmute();
        }

        // video
        VideoCaptureProvider videoCapture = getVideoCapture();
        if (videoCapture != null)
        {
            didUnmute = videoCapture.unmute();
        }

        return didUnmute;
    }

    /**
     * The && short-circuits: once one render returns false, the renders after it are not asked to
     * mute. For example, with three renders where the second returns false, the third stays
     * unmuted and the result is false.
     */
    public boolean muteRender()
    {
        boolean didMute = true;

        // audio
        AudioRenderProvider[] audioRenders = getAudioRenders();
        if (audioRenders != null)
        {
            for (AudioRenderProvider audioRender: audioRenders)
            {
                didMute = didMute && audioRender.mute();
            }
        }

        // video
        VideoRenderProvider[] videoRenders = getVideoRenders();
        if (videoRenders != null) {
            for (VideoRenderProvider videoRender: videoRenders)
            {
                didMute = didMute && videoRender.mute();
            }
        }

        return didMute;
    }
    /**
     * Same short-circuit as muteRender: after the first false, the remaining renders are left
     * muted.
     */
    public boolean unmuteRender()
    {
        boolean didUnmute = true;

        // audio
        AudioRenderProvider[] audioRenders = getAudioRenders();
        if (audioRenders != null)
        {
            for (AudioRenderProvider audioRender: audioRenders)
            {
                didUnmute = didUnmute && audioRender.unmute();
            }
        }

        // video
        VideoRenderProvider[] videoRenders = getVideoRenders();
        if (videoRenders != null)
        {
            for (VideoRenderProvider videoRender: videoRenders)
            {
                didUnmute = didUnmute && videoRender.unmute();
            }
        }

        return didUnmute;
    }

    /**
     * Audio and video capture both feed one flag and one event, so the flag reflects the last
     * report from either source.
     */
    final void onAudioCaptureMuted(AudioCaptureMutedArgs e)
    {
        if (getEnabled())
        {
            setCaptureMuted(true);
            if (_onCaptureMuted != null) _onCaptureMuted.invoke(this);
        }
    }

    final void onVideoCaptureMuted(VideoCaptureMutedArgs e)
    {
        if (getEnabled())
        {
            setCaptureMuted(true);
            if (_onCaptureMuted != null) _onCaptureMuted.invoke(this);
        }
    }

    final void onAudioCaptureUnmuted(AudioCaptureUnmutedArgs e)
    {
        if (getEnabled())
        {
            setCaptureMuted(false);
            if (_onCaptureUnmuted != null) _onCaptureUnmuted.invoke(this);
        }
    }

    final void onVideoCaptureUnmuted(VideoCaptureUnmutedArgs e)
    {
        if (getEnabled())
        {
            setCaptureMuted(false);
            if (_onCaptureUnmuted != null) _onCaptureUnmuted.invoke(this);
        }
    }

    /**
     * Any single render's mute sets the track flag. With several renders the flag shows the most
     * recent change reported by any of them, not the state of all of them.
     */
    final void onAudioRenderMuted(AudioRenderMutedArgs e)
    {
        if (getEnabled())
        {
            setRenderMuted(true);
            if (_onRenderMuted != null) _onRenderMuted.invoke(this);
        }
    }

    final void onVideoRenderMuted(VideoRenderMutedArgs e)
    {
        if (getEnabled())
        {
            setRenderMuted(true);
            if (_onRenderMuted != null) _onRenderMuted.invoke(this);
        }
    }

    final void onAudioRenderUnmuted(AudioRenderUnmutedArgs e)
    {
        if (getEnabled())
        {
            setRenderMuted(false);
            if (_onRenderUnmuted != null) _onRenderUnmuted.invoke(this);
        }
    }

    final void onVideoRenderUnmuted(VideoRenderUnmutedArgs e)
    {
        if (getEnabled())
        {
            setRenderMuted(false);
            if (_onRenderUnmuted != null) _onRenderUnmuted.invoke(this);
        }
    }

    /**
     * A lost capture ends the track. end then clears the provider, which calls stopInternal and
     * destroyInternal on the one that disconnected.
     */
    final void onAudioDisconnected(AudioCaptureDisconnectedArgs e)
    {
        end();
    }

    final void onVideoDisconnected(VideoCaptureDisconnectedArgs e)
    {
        end();
    }
}
