/*
 * Renders video into an AWT panel supplied by a PanelVideoRenderer. Unless disabled, it attaches a
 * context menu to that panel for muting and device switching. initialize schedules the menu setup
 * on the AWT event thread; the setup reads the local and remote streams from the arguments, wires
 * menu actions to them and wires stream events back to the menu. Frames and mirror settings pass
 * straight to the renderer, and destroy hides the popup.
 */
package fm.icelink.webrtc;

import fm.SingleAction;
import java.awt.Component;

public class PanelVideoRenderProvider extends VideoRenderProvider
{
    private PanelVideoRenderer _renderer;
    private Component _control;
    /**
     * Null when built with noContextMenu true; initialize and destroy check this before touching
     * it.
     */
    ContextMenu _contextMenu;
    LocalMediaStream _localMedia;
    /**
     * Null when the view shows local media; the mute actions and the event wiring branch on this.
     */
    MediaStream _remoteMedia;

    public PanelVideoRenderProvider()
    {
        this(false);
    }

    public PanelVideoRenderProvider(LayoutScale scale)
    {
        this(false, scale);
    }

    /**
     * Defaults the scale to LayoutScale.Contain. The no-argument and scale-only constructors also
     * pass false, so they create a context menu.
     */
    public PanelVideoRenderProvider(boolean noContextMenu)
    {
        this(noContextMenu, LayoutScale.Contain);
    }

    public PanelVideoRenderProvider(boolean noContextMenu, LayoutScale scale)
    {
        this(new PanelVideoRenderer(scale), noContextMenu);
    }

    public PanelVideoRenderProvider(PanelVideoRenderer renderer)
    {
        this(renderer, false);
    }

    public PanelVideoRenderProvider(PanelVideoRenderer renderer, boolean noContextMenu)
    {
        _renderer = renderer;
        // The control is fetched once and cast to an AWT Component, since the context menu
        // attaches to it.
        _control = (java.awt.Component)_renderer.getControl();
        if (!noContextMenu)
        {
            _contextMenu = new ContextMenu();
        }
    }

    /**
     * Determines whether mirror mode is enabled.
     * @return Whether mirror mode is enabled.
     */
    public boolean getMirror()
    {
        return _renderer.getMirror();
    }

    /**
     * Enable/disable mirror mode.
     * @param mirror Whether mirror mode should be enabled.
     */
    public void setMirror(boolean mirror)
    {
        _renderer.setMirror(mirror);
    }

    public void initialize(VideoRenderInitializeArgs args)
    {
        // Menu setup works on the AWT control, so it is queued onto the event dispatch thread;
        // initialize returns before the menu is attached.
        java.awt.EventQueue.invokeLater(new Runnable() { public void run() {
            if (_contextMenu != null) attachContextMenu(args);
        }});
    }

    public void render(VideoBuffer videoBuffer)
    {
        _renderer.render(videoBuffer);
    }

    public void render(java.awt.image.BufferedImage image)
    {
        _renderer.render(image);
    }

    public void destroy()
    {
        // Hiding is queued on the event thread like the setup, so a destroy issued right after
        // initialize runs after the attach.
        java.awt.EventQueue.invokeLater(new Runnable() { public void run() {
            if (_contextMenu != null) _contextMenu.getPopup().setVisible(false);
        }});
    }

    public Object getControl()
    {
        return _control;
    }

    final void attachContextMenu(VideoRenderInitializeArgs args)
    {
        // For a remote view, device numbers stay 0 and names stay null, so the menu only gets
        // device data for local media.
        int audioDeviceNumber = 0;
        int videoDeviceNumber = 0;
        String[] audioDeviceNames = null;
        String[] videoDeviceNames = null;
        _localMedia = args.getLocalStream();
        _remoteMedia = args.getRemoteStream();
        if (_remoteMedia == null)
        {
            audioDeviceNumber = _localMedia.getAudioDeviceNumber();
            videoDeviceNumber = _localMedia.getVideoDeviceNumber();
            audioDeviceNames = _localMedia.getAudioDeviceNames();
            videoDeviceNames = _localMedia.getVideoDeviceNames();
        }

        _contextMenu.attach(
            _control,
            audioDeviceNumber,
            videoDeviceNumber,
            audioDeviceNames,
            videoDeviceNames,
            new SingleAction<Boolean>() { public void invoke(Boolean x) {
                // Mute toggles act on the remote stream when there is one, otherwise on the local
                // stream; true mutes and false unmutes.
                if (_remoteMedia == null)
                {
                    if (x) _localMedia.muteAudio(); else _localMedia.unmuteAudio();
                }
                else
                {
                    if (x) _remoteMedia.muteAudio(); else _remoteMedia.unmuteAudio();
                }
            }},
            new SingleAction<Boolean>() { public void invoke(Boolean x) {
                if (_remoteMedia == null)
                {
                    if (x) _localMedia.muteVideo(); else _localMedia.unmuteVideo();
                }
                else
                {
                    if (x) _remoteMedia.muteVideo(); else _remoteMedia.unmuteVideo();
                }
            }},
            new SingleAction<Integer>() { public void invoke(Integer x) {
                // Change local media audio device number.
                _localMedia.setAudioDeviceNumber(x);
            }},
            new SingleAction<Integer>() { public void invoke(Integer x) {
                // Change local media video device number.
                _localMedia.setVideoDeviceNumber(x);
            }});

        // Add event handlers.
        if (_remoteMedia == null)
        {
            // Only local media reports device changes to the menu, which keeps its selected
            // devices in sync with the stream.
            _localMedia.addOnAudioDeviceNumberChanged(new SingleAction<AudioDeviceNumberChangedArgs>() { public void invoke(AudioDeviceNumberChangedArgs x) {
                _contextMenu.setAudioDeviceNumber(x.getDeviceNumber());
            }});
            _localMedia.addOnVideoDeviceNumberChanged(new SingleAction<VideoDeviceNumberChangedArgs>() { public void invoke(VideoDeviceNumberChangedArgs x) {
                _contextMenu.setVideoDeviceNumber(x.getDeviceNumber());
            }});
            // Mute and unmute go to the same handler, which reads the current state from the
            // stream rather than relying on the kind of event.
            _localMedia.addOnAudioMuted(new SingleAction<MediaStream>() { public void invoke(MediaStream x) {
                onAudioMuteChange(x);
            }});
            _localMedia.addOnVideoMuted(new SingleAction<MediaStream>() { public void invoke(MediaStream x) {
                onVideoMuteChange(x);
            }});
            _localMedia.addOnAudioUnmuted(new SingleAction<MediaStream>() { public void invoke(MediaStream x) {
                onAudioMuteChange(x);
            }});
            _localMedia.addOnVideoUnmuted(new SingleAction<MediaStream>() { public void invoke(MediaStream x) {
                onVideoMuteChange(x);
            }});
        }
        else
        {
            // For remote media, only mute state is mirrored into the menu.
            _remoteMedia.addOnAudioMuted(new SingleAction<MediaStream>() { public void invoke(MediaStream x) {
                onAudioMuteChange(x);
            }});
            _remoteMedia.addOnVideoMuted(new SingleAction<MediaStream>() { public void invoke(MediaStream x) {
                onVideoMuteChange(x);
            }});
            _remoteMedia.addOnAudioUnmuted(new SingleAction<MediaStream>() { public void invoke(MediaStream x) {
                onAudioMuteChange(x);
            }});
            _remoteMedia.addOnVideoUnmuted(new SingleAction<MediaStream>() { public void invoke(MediaStream x) {
                onVideoMuteChange(x);
            }});
        }
    }

    /**
     * Called from stream events. It assumes a context menu exists, which holds because
     * attachContextMenu is only reached when one does.
     */
    final void onAudioMuteChange(MediaStream Media)
    {
        _contextMenu.setAudioMuted(Media.getAudioIsMuted());
    }

    final void onVideoMuteChange(MediaStream Media)
    {
        _contextMenu.setVideoMuted(Media.getVideoIsMuted());
    }
}
