/*
 * Passes raw PCM bytes through unchanged: encode and decode only wrap or extract bytes. RTP
 * packetizing and depacketizing go to a BasicAudioPadep, using the base class clock rate and
 * packet time.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

/**
 * PCM audio codec.
 */
public class PcmCodec extends AudioCodec
{
    private BasicAudioPadep _padep = null;
    
    public PcmCodec()
    {
        super(20);
        _padep = new BasicAudioPadep();
    }
    
    public void destroy() {
        
    }

    public AudioBuffer decode(byte[] data)
    {
        return new AudioBuffer(data);
    }

    public byte[] depacketize(RTPPacket rtpPacket)
    {
        return _padep.depacketize(rtpPacket);
    }
    
    public byte[] encode(AudioBuffer audioBuffer)
    {
        // The buffer's array is returned without a copy only when it starts at index 0 and its
        // length equals the array length, e.g. index 0 and length 960 over a 960-byte array.
        // Otherwise a sub-array is taken from index and length.
        return audioBuffer.getIndex() == 0 &&
            ArrayExtensions.getLength(audioBuffer.getData()) == audioBuffer.getLength() ? audioBuffer.getData() :
            BitAssistant.subArray(audioBuffer.getData(), audioBuffer.getIndex(), audioBuffer.getLength());
    }

    public void processRTCP(RTCPPacket[] rtcpPackets)
    {
        // intentionally-empty
    }

    public RTPPacket[] packetize(byte[] data)
    {
        return _padep.packetize(data, super.getClockRate(), super.getPacketTime());
    }
}
