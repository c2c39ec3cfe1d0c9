package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.Delegate;
import fm.DoubleAction;
import fm.Dynamic;
import fm.Guid;
import fm.SingleAction;

import java.util.ArrayList;

/**
* A media stream object.
*/
public class MediaStream extends Dynamic
{
    private SingleAction<MediaStream> _onEnded;
    private SingleAction<MediaStreamTrack> _onAddAudioTrack;
    private SingleAction<MediaStreamTrack> _onAddVideoTrack;
    private DoubleAction<MediaStream, AudioFrameCapturedArgs> _onAudioCaptured;
    private SingleAction<MediaStream> _onAudioMuted;
    private SingleAction<MediaStream> _onAudioUnmuted;
    private SingleAction<MediaStreamTrack> _onRemoveAudioTrack;
    private SingleAction<MediaStreamTrack> _onRemoveVideoTrack;
    private DoubleAction<MediaStream, VideoFrameCapturedArgs> _onVideoCaptured;
    private SingleAction<MediaStream> _onVideoMuted;
    private SingleAction<MediaStream> _onVideoUnmuted;
    private String _label;
    private ArrayList<MediaStreamTrack> __audioTracks = new ArrayList<MediaStreamTrack>();
    private ArrayList<MediaStreamTrack> __videoTracks = new ArrayList<MediaStreamTrack>();
    private Object _tracksLock = new Object();
    private String _peerId;
    private Object _peerState;
    private boolean _ended;

    /**
    * If supported, gets a value indicating whether packet loss concealment (PLC) should be disabled.
    */
    public boolean getDisablePLC()
    {
        // True if any audio track has PLC disabled. False with no tracks.
        for (MediaStreamTrack track : getAudioTracks())
        {
            if (track.getDisablePLC())
            {
                return true;
            }
        }
        return false;
    }

    /**
    * If supported, sets a value indicating whether packet loss concealment (PLC) should be disabled.
    */
    public void setDisablePLC(boolean value)
    {
        for (MediaStreamTrack track : getAudioTracks())
        {
            track.setDisablePLC(value);
        }
    }

    /**
    * If supported, gets a value indicating whether picture loss indication (PLI) should be disabled.
    */
    public boolean getDisablePLI()
    {
        // True if any video track has PLI disabled. False with no tracks.
        for (MediaStreamTrack track : getVideoTracks())
        {
            if (track.getDisablePLI())
            {
                return true;
            }
        }
        return false;
    }

    /**
    * If supported, sets a value indicating whether picture loss indication (PLI) should be disabled.
    */
    public void setDisablePLI(boolean value)
    {
        for (MediaStreamTrack track : getVideoTracks())
        {
            track.setDisablePLI(value);
        }
    }

    /**
    * Gets a value indicating whether media stream tracks for this media stream have ended.
    */
    public boolean getEnded()
    {
        return _ended;
    }

    private void setEnded(boolean value)
    {
        _ended = value;
    }

    /**
    * Event raised when audio media track is added to a media stream.
    */
    public SingleAction<MediaStreamTrack> addOnAddAudioTrack(SingleAction<MediaStreamTrack> value)
    {
        _onAddAudioTrack = Delegate.combine(_onAddAudioTrack, value);
        return value;
    }

    /**
    * Event raised when audio media track is added to a media stream.
    */
    public void removeOnAddAudioTrack(SingleAction<MediaStreamTrack> value)
    {
        _onAddAudioTrack = Delegate.remove(_onAddAudioTrack, value);
    }

    /**
    * Event raised when video media track is added to a media stream.
    */
    public SingleAction<MediaStreamTrack> addOnAddVideoTrack(SingleAction<MediaStreamTrack> value)
    {
        _onAddVideoTrack = Delegate.combine(_onAddVideoTrack, value);
        return value;
    }

    /**
    * Event raised when video media track is added to a media stream.
    */
    public void removeOnAddVideoTrack(SingleAction<MediaStreamTrack> value)
    {
        _onAddVideoTrack = Delegate.remove(_onAddVideoTrack, value);
    }

    /**
    * Raised when an audio frame is captured.
    */
    public DoubleAction<MediaStream, AudioFrameCapturedArgs> addOnAudioCaptured(DoubleAction<MediaStream, AudioFrameCapturedArgs> value)
    {
        _onAudioCaptured = Delegate.combine(_onAudioCaptured, value);
        return value;
    }

    /**
    * Raised when an audio frame is captured.
    */
    public void removeOnAudioCaptured(DoubleAction<MediaStream, AudioFrameCapturedArgs> value)
    {
        _onAudioCaptured = Delegate.remove(_onAudioCaptured, value);
    }

    /**
    * Raised when audio media stream is muted.
    */
    public SingleAction<MediaStream> addOnAudioMuted(SingleAction<MediaStream> value)
    {
        _onAudioMuted = Delegate.combine(_onAudioMuted, value);
        return value;
    }

    /**
    * Raised when audio media stream is muted.
    */
    public void removeOnAudioMuted(SingleAction<MediaStream> value)
    {
        _onAudioMuted = Delegate.remove(_onAudioMuted, value);
    }

    /**
    * Raised when audio media stream is unmuted.
    */
    public SingleAction<MediaStream> addOnAudioUnmuted(SingleAction<MediaStream> value)
    {
        _onAudioUnmuted = Delegate.combine(_onAudioUnmuted, value);
        return value;
    }

    /**
    * Raised when audio media stream is unmuted.
    */
    public void removeOnAudioUnmuted(SingleAction<MediaStream> value)
    {
        _onAudioUnmuted = Delegate.remove(_onAudioUnmuted, value);
    }

    /**
    * Event raised when all media stream tracks are ended.
    */
    public SingleAction<MediaStream> addOnEnded(SingleAction<MediaStream> value)
    {
        _onEnded = Delegate.combine(_onEnded, value);
        return value;
    }

    /**
    * Event raised when all media stream tracks are ended.
    */
    public void removeOnEnded(SingleAction<MediaStream> value)
    {
        _onEnded = Delegate.remove(_onEnded, value);
    }

    /**
    * Event raised when audio media track is removed from a media stream.
    */
    public SingleAction<MediaStreamTrack> addOnRemoveAudioTrack(SingleAction<MediaStreamTrack> value)
    {
        _onRemoveAudioTrack = Delegate.combine(_onRemoveAudioTrack, value);
        return value;
    }

    /**
    * Event raised when audio media track is removed from a media stream.
    */
    public void removeOnRemoveAudioTrack(SingleAction<MediaStreamTrack> value)
    {
        _onRemoveAudioTrack = Delegate.remove(_onRemoveAudioTrack, value);
    }

    /**
    * Event raised when video media track is removed from a media stream.
    */
    public SingleAction<MediaStreamTrack> addOnRemoveVideoTrack(SingleAction<MediaStreamTrack> value)
    {
        _onRemoveVideoTrack = Delegate.combine(_onRemoveVideoTrack, value);
        return value;
    }

    /**
    * Event raised when video media track is removed from a media stream.
    */
    public void removeOnRemoveVideoTrack(SingleAction<MediaStreamTrack> value)
    {
        _onRemoveVideoTrack = Delegate.remove(_onRemoveVideoTrack, value);
    }

    /**
    * Raised when a video frame is captured.
    */
    public DoubleAction<MediaStream, VideoFrameCapturedArgs> addOnVideoCaptured(DoubleAction<MediaStream, VideoFrameCapturedArgs> value)
    {
        _onVideoCaptured = Delegate.combine(_onVideoCaptured, value);
        return value;
    }

    /**
    * Raised when a video frame is captured.
    */
    public void removeOnVideoCaptured(DoubleAction<MediaStream, VideoFrameCapturedArgs> value)
    {
        _onVideoCaptured = Delegate.remove(_onVideoCaptured, value);
    }

    /**
    * Raised when video media stream is muted.
    */
    public SingleAction<MediaStream> addOnVideoMuted(SingleAction<MediaStream> value)
    {
        _onVideoMuted = Delegate.combine(_onVideoMuted, value);
        return value;
    }

    /**
    * Raised when video media stream is muted.
    */
    public void removeOnVideoMuted(SingleAction<MediaStream> value)
    {
        _onVideoMuted = Delegate.remove(_onVideoMuted, value);
    }

    /**
    * Raised when video media stream is unmuted.
    */
    public SingleAction<MediaStream> addOnVideoUnmuted(SingleAction<MediaStream> value)
    {
        _onVideoUnmuted = Delegate.combine(_onVideoUnmuted, value);
        return value;
    }

    /**
    * Raised when video media stream is unmuted.
    */
    public void removeOnVideoUnmuted(SingleAction<MediaStream> value)
    {
        _onVideoUnmuted = Delegate.remove(_onVideoUnmuted, value);
    }

    /**
    * Gets the current status of audio muting.
    */
    public boolean getAudioIsMuted()
    {
        // A local stream reports capture muting, and any other stream reports render muting.
        if (this instanceof LocalMediaStream)
        {
            return getAudioCaptureIsMuted();
        }
        else
        {
            return getAudioRenderIsMuted();
        }
    }

    /**
    * Gets the current status of video muting.
    */
    public boolean getVideoIsMuted()
    {
        if (this instanceof LocalMediaStream)
        {
            return getVideoCaptureIsMuted();
        }
        else
        {
            return getVideoRenderIsMuted();
        }
    }

    /**
    * Gets a label for this media stream.
    */
    public String getLabel()
    {
        return _label;
    }

    private void setLabel(String value)
    {
        _label = value;
    }

    /**
    * Gets the ID of the peer owning this media stream.
    */
    public String getPeerId()
    {
        return _peerId;
    }

    /**
    * Sets the ID of the peer owning this media stream.
    */
    public void setPeerId(String value)
    {
        _peerId = value;
    }

    /**
    * Gets the state of the peer owning this media stream.
    */
    public Object getPeerState()
    {
        return _peerState;
    }

    /**
    * Sets the state of the peer owning this media stream.
    */
    public void setPeerState(Object value)
    {
        _peerState = value;
    }

    /**
     * These four wrappers are what this stream subscribes on each track. They are created in the
     * constructor and cleared by end(), after which new tracks are subscribed with null handlers.
     */
    private SingleAction<MediaStreamTrack> _onAudioEndedEvent;
    private SingleAction<MediaStreamTrack> _onVideoEndedEvent;
    private DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs> _onAudioFrameCapturedEvent;
    private DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> _onVideoFrameCapturedEvent;

    public MediaStream(String peerId, Object peerState)
    {
        setPeerId(peerId);
        setPeerState(peerState);
        // Every stream gets a fresh random label. It is set only here.
        setLabel(Guid.newGuid().toString());
        // Each wrapper swallows every exception, so a failing subscriber of this stream can never
        // break the track that raised the event. The same instances must be kept so that
        // Delegate.remove can find them again when a track is removed.
        _onAudioEndedEvent = new SingleAction<MediaStreamTrack>()
        {
            public void invoke(MediaStreamTrack obj)
            {
                try { onAudioEnded(obj); } catch (Exception ex) { }
            }
        };
        _onVideoEndedEvent = new SingleAction<MediaStreamTrack>()
        {
            public void invoke(MediaStreamTrack obj)
            {
                try { onVideoEnded(obj); } catch (Exception ex) { }
            }
        };
        _onAudioFrameCapturedEvent = new DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs>()
        {
            public void invoke(MediaStreamTrack sender, AudioFrameCapturedArgs e)
            {
                try { onAudioFrameCaptured(sender, e); } catch (Exception ex) { }
            }
        };
        _onVideoFrameCapturedEvent = new DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs>()
        {
            public void invoke(MediaStreamTrack sender, VideoFrameCapturedArgs e)
            {
                try { onVideoFrameCaptured(sender, e); } catch (Exception ex) { }
            }
        };
    }

    /**
     * Leaves the peer ID and state null.
     */
    protected MediaStream()
    {
        this(null, null);
    }

    /**
     * Runs when an audio track reports its end. The end check runs only if this call actually
     * removed the track, so a repeated or stale end notification does not raise OnEnded again.
     */
    final void onAudioEnded(MediaStreamTrack track)
    {
        if (removeAudioTrack(track))
        {
            checkForEnd();
        }
    }

    /**
     * Runs when a video track reports its end. The end check runs only if this call actually
     * removed the track, so repeated notifications are ignored.
     */
    final void onVideoEnded(MediaStreamTrack track)
    {
        if (removeVideoTrack(track))
        {
            checkForEnd();
        }
    }

    final void onAudioFrameCaptured(MediaStreamTrack sender, AudioFrameCapturedArgs e)
    {
        // Copies the handler to a local first, so a concurrent unsubscribe cannot null it between
        // the check and the call. The frame is re-raised with this stream as the sender, in place
        // of the track.
        DoubleAction<MediaStream, AudioFrameCapturedArgs> handler = _onAudioCaptured;
        if (handler != null)
        {
            handler.invoke(this, e);
        }
    }

    final void onVideoFrameCaptured(MediaStreamTrack sender, VideoFrameCapturedArgs e)
    {
        // Copies the handler to a local before the null check, for the same reason as the audio
        // path.
        DoubleAction<MediaStream, VideoFrameCapturedArgs> handler = _onVideoCaptured;
        if (handler != null)
        {
            handler.invoke(this, e);
        }
    }

    /**
     * Marks the stream ended only once: it returns false if already ended or if any audio or video
     * track has not ended. An empty stream (no tracks) counts as ended on the first call. The
     * ended flag is set under the lock, but the handler is raised outside it so a handler that
     * touches tracks cannot deadlock.
     */
    private boolean checkForEnd()
    {
        synchronized (_tracksLock)
        {
            if (getEnded())
            {
                return false;
            }
            for (MediaStreamTrack track : __audioTracks)
            {
                if (!track.getEnded())
                {
                    return false;
                }
            }
            for (MediaStreamTrack track : __videoTracks)
            {
                if (!track.getEnded())
                {
                    return false;
                }
            }
            setEnded(true);
        }
        SingleAction<MediaStream> handler = _onEnded;
        if (handler != null)
        {
            handler.invoke(this);
        }
        return true;
    }

    /**
     * Ends every track; end notifications from tracks reach onAudioEnded and onVideoEnded while
     * this runs. Works on snapshot arrays, because ending a track removes it from the live lists.
     * The wrappers stay for tracks added later, as when a local stream starts again.
     */
    void end()
    {
        for (MediaStreamTrack track : getAudioTracks())
        {
            track.end();
        }
        for (MediaStreamTrack track : getVideoTracks())
        {
            track.end();
        }
    }

    /**
    * Adds (subscribes to) an audio track to a media stream.
    * @return [System.Boolean] A boolean indicating whether or not the track was added to the stream.
    */
    public boolean addAudioTrack(MediaStreamTrack track)
    {
        boolean success = false;
        // A track of the wrong kind is ignored, and the method returns false without raising any
        // event. A null track throws here.
        if (track.getKind() == MediaStreamTrackKind.Audio)
        {
            synchronized (_tracksLock)
            {
                if (!__audioTracks.contains(track))
                {
                    __audioTracks.add(track);
                    // Removing before adding keeps the subscription single even if this track was
                    // already subscribed to this stream's wrappers, so no callback fires twice.
                    track.removeOnEnded(_onAudioEndedEvent);
                    track.removeOnAudioCaptured(_onAudioFrameCapturedEvent);
                    track.addOnEnded(_onAudioEndedEvent);
                    track.addOnAudioCaptured(_onAudioFrameCapturedEvent);
                    success = true;
                }
                else
                {
                    // A track already in the list returns false without raising OnAddAudioTrack.
                    return false;
                }
            }
            // The add handler is raised outside the lock, so a handler may call back into this
            // stream.
            SingleAction<MediaStreamTrack> handler = _onAddAudioTrack;
            if (handler != null)
            {
                handler.invoke(track);
            }
        }
        return success;
    }

    /**
    * Adds (subscribes to) a video track to a media stream.
    * @return [System.Boolean] A boolean indicating whether or not the track was added to the stream.
    */
    public boolean addVideoTrack(MediaStreamTrack track)
    {
        boolean success = false;
        if (track.getKind() == MediaStreamTrackKind.Video)
        {
            synchronized (_tracksLock)
            {
                if (!__videoTracks.contains(track))
                {
                    __videoTracks.add(track);
                    // Removing before adding keeps the subscription single, so no callback fires
                    // twice.
                    track.removeOnEnded(_onVideoEndedEvent);
                    track.removeOnVideoCaptured(_onVideoFrameCapturedEvent);
                    track.addOnEnded(_onVideoEndedEvent);
                    track.addOnVideoCaptured(_onVideoFrameCapturedEvent);
                    success = true;
                }
                else
                {
                    // A duplicate track returns false without raising OnAddVideoTrack.
                    return false;
                }
            }
            SingleAction<MediaStreamTrack> handler = _onAddVideoTrack;
            if (handler != null)
            {
                handler.invoke(track);
            }
        }
        return success;
    }

    /**
    * Gets a value indicating whether the audio of this stream is muted.
    */
    private boolean getAudioCaptureIsMuted()
    {
        // Muted means every track is capture-muted. With no tracks this returns true.
        for (MediaStreamTrack track : getAudioTracks())
        {
            if (!track.getIsCaptureMuted())
            {
                return false;
            }
        }
        return true;
    }

    /**
    * Gets a value indicating whether the audio of this stream is muted.
    */
    private boolean getAudioRenderIsMuted()
    {
        // Muted means every track is render-muted. With no tracks this returns true.
        for (MediaStreamTrack track : getAudioTracks())
        {
            if (!track.getIsRenderMuted())
            {
                return false;
            }
        }
        return true;
    }

    private boolean getVideoCaptureIsMuted()
    {
        for (MediaStreamTrack track : getVideoTracks())
        {
            if (!track.getIsCaptureMuted())
            {
                return false;
            }
        }
        return true;
    }

    private boolean getVideoRenderIsMuted()
    {
        for (MediaStreamTrack track : getVideoTracks())
        {
            if (!track.getIsRenderMuted())
            {
                return false;
            }
        }
        return true;
    }

    /**
    * Gets a reference to the first audio media stream track of this media stream or null.
    */
    public MediaStreamTrack getAudioTrack()
    {
        synchronized (_tracksLock)
        {
            if (ArrayListExtensions.getCount(__audioTracks) == 0)
            {
                return null;
            }
            else
            {
                return ArrayListExtensions.getItem(__audioTracks).get(0);
            }
        }
    }

    /**
    * Gets a reference to the set of audio media stream tracks for this stream.
    */
    public MediaStreamTrack[] getAudioTracks()
    {
        // Returns a copy taken under the lock, so callers can iterate while tracks are added or
        // removed.
        synchronized (_tracksLock)
        {
            return __audioTracks.toArray(new MediaStreamTrack[0]);
        }
    }

    /**
    * Gets audio volume.
    */
    public float getAudioVolume()
    {
        // Returns the volume of the first audio track only: the capture volume if local, the
        // render volume otherwise. With no tracks it returns 1.0.
        if (this instanceof LocalMediaStream)
        {
            MediaStreamTrack[] audioTracks = getAudioTracks();
            for (int i = 0; i < ArrayExtensions.getLength(audioTracks); i++)
            {
                MediaStreamTrack audioTrack = audioTracks[i];
                return audioTrack.getCaptureVolume();
            }
        }
        else
        {
            MediaStreamTrack[] audioTracks = getAudioTracks();
            for (int i = 0; i < ArrayExtensions.getLength(audioTracks); i++)
            {
                MediaStreamTrack audioTrack = audioTracks[i];
                return audioTrack.getRenderVolume();
            }
        }
        return 1.0f;
    }

    /**
    * Sets audio volume.
    */
    public void setAudioVolume(float value)
    {
        // Applies the value to every audio track, to capture for a local stream and to render
        // otherwise.
        if (this instanceof LocalMediaStream)
        {
            MediaStreamTrack[] audioTracks = getAudioTracks();
            for (int i = 0; i < ArrayExtensions.getLength(audioTracks); i++)
            {
                MediaStreamTrack audioTrack = audioTracks[i];
                audioTrack.setCaptureVolume(value);
            }
        }
        else
        {
            MediaStreamTrack[] audioTracks = getAudioTracks();
            for (int i = 0; i < ArrayExtensions.getLength(audioTracks); i++)
            {
                MediaStreamTrack audioTrack = audioTracks[i];
                audioTrack.setRenderVolume(value);
            }
        }
    }

    /**
    * Gets a reference to the first video media stream track of this media stream or null.
    */
    public MediaStreamTrack getVideoTrack()
    {
        synchronized (_tracksLock)
        {
            if (ArrayListExtensions.getCount(__videoTracks) == 0)
            {
                return null;
            }
            else
            {
                return ArrayListExtensions.getItem(__videoTracks).get(0);
            }
        }
    }

    /**
    * Gets a reference to the set of video media stream tracks for this stream.
    */
    public MediaStreamTrack[] getVideoTracks()
    {
        // Returns a copy taken under the lock, for safe iteration.
        synchronized (_tracksLock)
        {
            return __videoTracks.toArray(new MediaStreamTrack[0]);
        }
    }

    /**
    * Gets video height in pixels.
    */
    public int getVideoHeight()
    {
        // Uses only the first video track. With no tracks it returns 0.
        MediaStreamTrack[] videoTracks = getVideoTracks();
        for (int i = 0; i < ArrayExtensions.getLength(videoTracks); i++)
        {
            MediaStreamTrack videoTrack = videoTracks[i];
            return videoTrack.getVideoHeight();
        }
        return 0;
    }

    /**
    * Gets video width in pixels.
    */
    public int getVideoWidth()
    {
        // Uses only the first video track. With no tracks it returns 0.
        MediaStreamTrack[] videoTracks = getVideoTracks();
        for (int i = 0; i < ArrayExtensions.getLength(videoTracks); i++)
        {
            MediaStreamTrack videoTrack = videoTracks[i];
            return videoTrack.getVideoWidth();
        }
        return 0;
    }

    /**
    * Removes (unsubscribes from) an audio track from a media stream.
    * @return [System.Boolean] A boolean indicating whether or not the track was removed from the stream.
    */
    public boolean removeAudioTrack(MediaStreamTrack track)
    {
        boolean success = false;
        if (track.getKind() == MediaStreamTrackKind.Audio)
        {
            synchronized (_tracksLock)
            {
                if (__audioTracks.contains(track))
                {
                    // Unsubscribes before dropping the track from the list. Both wrappers are
                    // removed, so this stream gets no further frames or end notices from this
                    // track.
                    track.removeOnAudioCaptured(_onAudioFrameCapturedEvent);
                    track.removeOnEnded(_onAudioEndedEvent);
                    __audioTracks.remove(track);
                    success = true;
                }
                else
                {
                    // A track that is not in the list returns false, and no remove event is
                    // raised. This is what makes onAudioEnded idempotent.
                    return false;
                }
            }
            SingleAction<MediaStreamTrack> handler = _onRemoveAudioTrack;
            if (handler != null)
            {
                handler.invoke(track);
            }
        }
        return success;
    }

    /**
    * Removes (unsubscribes from) a video track from a media stream.
    * @return [System.Boolean] A boolean indicating whether or not the track was removed from the stream.
    */
    public boolean removeVideoTrack(MediaStreamTrack track)
    {
        boolean success = false;
        if (track.getKind() == MediaStreamTrackKind.Video)
        {
            synchronized (_tracksLock)
            {
                if (__videoTracks.contains(track))
                {
                    // Unsubscribes both wrappers before the track is dropped from the list.
                    track.removeOnVideoCaptured(_onVideoFrameCapturedEvent);
                    track.removeOnEnded(_onVideoEndedEvent);
                    __videoTracks.remove(track);
                    success = true;
                }
                else
                {
                    // An unknown track returns false, so onVideoEnded skips the end check.
                    return false;
                }
            }
            SingleAction<MediaStreamTrack> handler = _onRemoveVideoTrack;
            if (handler != null)
            {
                handler.invoke(track);
            }
        }
        return success;
    }

    /**
    * Mutes the audio of this stream: capture for a local stream, rendering otherwise.
    */
    public boolean muteAudio()
    {
        boolean success = false;
        if (this instanceof LocalMediaStream)
        {
            success = muteAudioCapture();
        }
        else
        {
            success = muteAudioRender();
        }
        // OnAudioMuted is raised only if every track muted. A stream with no tracks also counts as
        // success.
        if (success)
        {
            SingleAction<MediaStream> handler = _onAudioMuted;
            if (handler != null)
            {
                handler.invoke(this);
            }
        }
        return success;
    }

    /**
    * Stops capturing audio from local device.
    */
    private boolean muteAudioCapture()
    {
        // Tries tracks in order until the first failure and then stops calling further tracks, so
        // a failure can leave earlier tracks muted. With no tracks this returns true.
        boolean success = true;
        for (MediaStreamTrack track : getAudioTracks())
        {
            if (success)
            {
                success = track.muteCapture();
            }
            else
            {
                success = false;
            }
        }
        return success;
    }

    /**
    * Stops rendering audio to local device.
    */
    private boolean muteAudioRender()
    {
        // Tries tracks in order and stops calling tracks after the first failure. With no tracks
        // this returns true.
        boolean success = true;
        for (MediaStreamTrack track : getAudioTracks())
        {
            if (success)
            {
                success = track.muteRender();
            }
            else
            {
                success = false;
            }
        }
        return success;
    }

    /**
    * Mutes the video of this stream: capture for a local stream, rendering otherwise.
    */
    public boolean muteVideo()
    {
        boolean success = false;
        if (this instanceof LocalMediaStream)
        {
            success = muteVideoCapture();
        }
        else
        {
            success = muteVideoRender();
        }
        // OnVideoMuted is raised only when every track muted, or when there are no tracks.
        if (success)
        {
            SingleAction<MediaStream> handler = _onVideoMuted;
            if (handler != null)
            {
                handler.invoke(this);
            }
        }
        return success;
    }

    /**
    * Stops capturing video from local device.
    */
    private boolean muteVideoCapture()
    {
        // Tries tracks in order and stops after the first failure. Earlier tracks stay muted.
        boolean success = true;
        for (MediaStreamTrack track : getVideoTracks())
        {
            if (success)
            {
                success = track.muteCapture();
            }
            else
            {
                success = false;
            }
        }
        return success;
    }

    /**
    * Stops rendering video to local device.
    */
    private boolean muteVideoRender()
    {
        // Tries tracks in order and stops calling tracks after the first failure.
        boolean success = true;
        for (MediaStreamTrack track : getVideoTracks())
        {
            if (success)
            {
                success = track.muteRender();
            }
            else
            {
                success = false;
            }
        }
        return success;
    }

    /**
    * Renders audio to local device if supported.
    */
    public void renderAudio(AudioBuffer buffer)
    {
        for (MediaStreamTrack track : getAudioTracks())
        {
            track.renderAudio(buffer);
        }
    }

    /**
    * Renders video to local device if supported.
    */
    public void renderVideo(VideoBuffer buffer)
    {
        for (MediaStreamTrack track : getVideoTracks())
        {
            track.renderVideo(buffer);
        }
    }

    /**
    * Toggles the audio flow on and off.
    */
    public boolean toggleAudioMute()
    {
        // This depends on getAudioIsMuted. A stream with no audio tracks reads as muted, so
        // toggling it calls unmuteAudio.
        return getAudioIsMuted() ? unmuteAudio() : muteAudio();
    }

    /**
    * Toggles the video flow on and off.
    */
    public boolean toggleVideoMute()
    {
        // A stream with no video tracks reads as muted, so toggling it calls unmuteVideo.
        return getVideoIsMuted() ? unmuteVideo() : muteVideo();
    }

    /**
    * Undoes the effect of muteAudio.
    */
    public boolean unmuteAudio()
    {
        boolean success = false;
        if (this instanceof LocalMediaStream)
        {
            success = unmuteAudioCapture();
        }
        else
        {
            success = unmuteAudioRender();
        }
        if (success)
        {
            SingleAction<MediaStream> handler = _onAudioUnmuted;
            if (handler != null)
            {
                handler.invoke(this);
            }
        }
        return success;
    }

    /**
    * Starts capturing audio from local device.
    */
    private boolean unmuteAudioCapture()
    {
        // Tries tracks in order and stops after the first failure. Earlier tracks stay unmuted.
        boolean success = true;
        for (MediaStreamTrack track : getAudioTracks())
        {
            if (success)
            {
                success = track.unmuteCapture();
            }
            else
            {
                success = false;
            }
        }
        return success;
    }

    /**
    * Starts rendering audio to local device.
    */
    private boolean unmuteAudioRender()
    {
        // Tries tracks in order and stops after the first failure.
        boolean success = true;
        for (MediaStreamTrack track : getAudioTracks())
        {
            if (success)
            {
                success = track.unmuteRender();
            }
            else
            {
                success = false;
            }
        }
        return success;
    }

    /**
    * Undoes the effect of muteVideo.
    */
    public boolean unmuteVideo()
    {
        boolean success = false;
        if (this instanceof LocalMediaStream)
        {
            success = unmuteVideoCapture();
        }
        else
        {
            success = unmuteVideoRender();
        }
        if (success)
        {
            SingleAction<MediaStream> handler = _onVideoUnmuted;
            if (handler != null)
            {
                handler.invoke(this);
            }
        }
        return success;
    }

    /**
    * Starts capturing video from local device.
    */
    private boolean unmuteVideoCapture()
    {
        // Tries tracks in order and stops after the first failure.
        boolean success = true;
        for (MediaStreamTrack track : getVideoTracks())
        {
            if (success)
            {
                success = track.unmuteCapture();
            }
            else
            {
                success = false;
            }
        }
        return success;
    }

    /**
    * Starts rendering video to local device.
    */
    private boolean unmuteVideoRender()
    {
        // Tries tracks in order and stops after the first failure.
        boolean success = true;
        for (MediaStreamTrack track : getVideoTracks())
        {
            if (success)
            {
                success = track.unmuteRender();
            }
            else
            {
                success = false;
            }
        }
        return success;
    }
}
