package fm.icelink.webrtc;

/**
 * Wraps a VideoPanel; a non-opaque panel lets the parent show through areas the image leaves
 * uncovered.
 */
public class PanelVideoRenderer
{
    private fm.icelink.webrtc.VideoPanel _panel;
    
    public PanelVideoRenderer(LayoutScale scale)
    {
        this(new VideoPanel(scale));
    }

    public PanelVideoRenderer(VideoPanel panel)
    {
        _panel = panel;
        _panel.setOpaque(false);
    }

    /**
     * Determines whether mirror mode is enabled.
     * @return Whether mirror mode is enabled.
     */
    public boolean getMirror()
    {
        return _panel.getMirror();
    }

    /**
     * Enable/disable mirror mode.
     * @param mirror Whether mirror mode should be enabled.
     */
    public void setMirror(boolean mirror)
    {
        _panel.setMirror(mirror);
    }

    public void render(VideoBuffer videoBuffer)
    {
        // A buffer that cannot be converted gives a null image, which the next overload ignores.
        render(ImageUtility.bufferToBufferedImage(videoBuffer));
    }

    public void render(java.awt.image.BufferedImage image)
    {
        // Null images are skipped so the panel keeps showing the last good frame.
        if (image != null)
        {
            _panel.setImage(image);
        }
    }

    public Object getControl()
    {
        return _panel;
    }
}
