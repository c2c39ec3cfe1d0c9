package fm.icelink.webrtc;

import fm.Log;

import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Provides a simple interface to write audio buffers to the default sound card.
 */
public class SoundAudioRenderProvider extends AudioRenderProvider {

    /**
     * Static and read only by initialize, so a new value applies only to providers initialized
     * after it is set.
     */
    private static int maxQueueLengthMillis =  250;

    /**
     * Sets the maximum length of the render queue, in milliseconds.
     * @param value The maximum length of the render queue, in milliseconds.
     */
    public static void setMaxQueueLengthMillis(int value) {
        SoundAudioRenderProvider.maxQueueLengthMillis = value;
    }

    /**
     * Gets the maximum length of the render queue, in milliseconds.
     */
    public static int getMaxQueueLengthMillis() {
        return SoundAudioRenderProvider.maxQueueLengthMillis;
    }

    private SourceDataLine line = null;
    private int clockRate;
    private int channels;
    private int sampleLength = 2;
    private int maxSamples = 0;
    private int cutSamples = 0;
    private int maxBytes = 0;
    private boolean cutting = false;

    /**
     * Initialize the output render device.
     * @param args The initialization arguments.
     * @throws LineUnavailableException If the output audio device can't be opened.
     */
    @Override
    public void initialize(AudioRenderInitializeArgs args) throws LineUnavailableException {
        clockRate = args.getClockRate();
        channels = args.getChannels();
        Log.info(String.format(Locale.getDefault(), "Audio render: %dHz, %d channels", clockRate, channels));
        float maxQueueLengthSeconds = (float)maxQueueLengthMillis / 1000.0f;
        // Queue limits are counted in samples across all channels. For example, 2 channels at
        // 48000 Hz with 250 ms gives maxSamples 24000, cutSamples 12000 (half) and maxBytes 48000.
        maxSamples = (int)(channels * clockRate * maxQueueLengthSeconds);
        cutSamples = (int)((maxQueueLengthSeconds * (channels * clockRate)) / 2.0f);
        maxBytes = maxSamples * sampleLength;
        if (Log.getIsDebugEnabled()) {
            Log.debug(String.format(Locale.getDefault(), "Audio render queue limits: %d max samples (%d bytes)", maxSamples, maxBytes));
        }
        Class<SourceDataLine> sourceDataLineClass = SourceDataLine.class;
        // 16-bit signed little-endian PCM, matching sampleLength of 2 bytes per sample.
        AudioFormat format = new AudioFormat(clockRate, 16, channels, true, false);
        DataLine.Info sourceDataLineInfo = new DataLine.Info(sourceDataLineClass, format);
        line = (SourceDataLine)AudioSystem.getLine(sourceDataLineInfo);
        line.open(format);
        line.start();
    }

    private long writtenSamples = 0;

    /**
     * Write a live audio buffer to the output render device.
     * @param audioBuffer The audio buffer.
     */
    @Override
    public void render(AudioBuffer audioBuffer) {
        long currentSample = line.getLongFramePosition();
        // Samples across all channels handed to the line but not yet played, which is the current
        // queue depth.
        long sampleDiff = (writtenSamples - currentSample) * channels;

        // Once the queue grows past maxSamples, drop buffers until it has drained to cutSamples.
        if (cutting) {
            // The gap between maxSamples and cutSamples keeps the state from switching on every
            // buffer.
            if (sampleDiff <= cutSamples) {
                cutting = false;
            }
        }
        else {
            if (sampleDiff > maxSamples) {
                Log.debug(String.format(Locale.getDefault(), "Audio render queue exceeded %d samples. Trimming to %d samples.", maxSamples, cutSamples));
                cutting = true;
            }
        }

        if (!cutting) {
            int samplesWritten = line.write(audioBuffer.getData(), audioBuffer.getIndex(), audioBuffer.getLength());
            // Converts bytes to frames. For example, 1920 bytes of 16-bit stereo is 480 frames.
            writtenSamples += samplesWritten / (sampleLength * channels);
        }
    }

    @Override
    public void destroy() {
        // A provider that was never initialized has no line, so destroy then does nothing.
        if (line != null) {
            line.stop();
            line.close();
        }
    }

}
