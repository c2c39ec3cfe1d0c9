/*
 * Feeds rendered audio into a shared AudioMixer as one named source. initialize registers the
 * source id with the stream's clock rate and channels, render pushes each frame under that id, and
 * destroy unregisters it.
 */
package fm.icelink.webrtc;

import fm.Guid;
import fm.Log;

public class MixedAudioRenderProvider extends AudioRenderProvider
{
    private AudioMixer __mixer;
    private String __mixerSourceId;

    public AudioMixer getMixer()
    {
        return __mixer;
    }

    public String getMixerSourceId()
    {
        return __mixerSourceId;
    }
    
    public MixedAudioRenderProvider(AudioMixer mixer)
    {
        // Each provider gets a fresh GUID as its source id unless one is given.
        this(mixer, Guid.newGuid().toString());
    }

    public MixedAudioRenderProvider(AudioMixer mixer, String mixerSourceId)
    {
        __mixer = mixer;
        __mixerSourceId = mixerSourceId;
    }

    public void destroy()
    {
        __mixer.removeSource(__mixerSourceId);
    }

    public void initialize(AudioRenderInitializeArgs args) throws Exception
    {
        __mixer.addSource(__mixerSourceId, super.getClockRate(), super.getChannels());
    }

    public void render(AudioBuffer audioBuffer)
    {
        // Mixer errors are logged here and are not thrown to the caller of render.
        try
        {
            __mixer.addSourceFrame(__mixerSourceId, audioBuffer);
        }
        catch (Exception e)
        {
            Log.error("Could not render frame to mixer.", e);
        }
    }
}
