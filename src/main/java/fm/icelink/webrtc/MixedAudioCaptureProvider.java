/*
 * Turns an AudioMixer's output into captured audio. initialize builds the mixer from the desired
 * clock rate and channels, and start subscribes one shared callback and starts the mixer. Each
 * mixed frame is then raised as a captured frame.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

public class MixedAudioCaptureProvider extends AudioCaptureProvider
{
    public String getLabel()
    {
        return "Mixed Audio Capture";
    }

    private AudioMixer __mixer;
    /**
     * One instance is kept so that removeOnFrame matches what start added. Exceptions from raising
     * a frame are dropped here.
     */
    private SingleAction<AudioBuffer> _onMixerFrame = new SingleAction<AudioBuffer>() { public void invoke(AudioBuffer x) {
            try
            {
                onMixerFrame(x);
            }
            catch (Exception e)
            {
                
            }
        }};
    
    public MixedAudioCaptureProvider()
    {
        
    }

    public void destroy()
    {
        __mixer = null;
    }

    public String[] getDeviceNames()
    {
        return new String[]
        {
            getLabel()
        };
    }

    public AudioMixer getMixer()
    {
        return __mixer;
    }

    public void initialize(AudioCaptureInitializeArgs args)
    {
        __mixer = new AudioMixer(super.getDesiredClockRate(), super.getDesiredChannels(), 20);
    }

    final void onMixerFrame(AudioBuffer audioBuffer)
    {
        super.raiseFrame(audioBuffer);
    }

    /**
     * Call initialize first, because the mixer is null before it and after destroy.
     */
    public boolean start()
    {
        // The same action is removed and added, so a second start registers it only once.
        __mixer.removeOnFrame(_onMixerFrame);

        __mixer.addOnFrame(_onMixerFrame);

        __mixer.start();
        return true;
    }

    public void stop()
    {
        __mixer.stop();

        __mixer.removeOnFrame(_onMixerFrame);
    }
}
