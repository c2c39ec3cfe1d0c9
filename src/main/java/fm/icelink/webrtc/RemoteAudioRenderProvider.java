/*
 * Sends locally rendered audio to a remote peer over a Link. render turns each AudioBuffer into
 * encoded frames, the packetizer built in the constructor splits them into RTP packets, and
 * sendPacket hands those packets to the link. Packets without a sequence number get one from a
 * counter that starts at a random value and wraps at 65536. The drop and delay test settings can
 * discard outgoing packets or hold them back. RTCP from the capture side is queued under a lock by
 * enqueueRtcpPackets and taken all at once by dequeueRtcpPackets.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.DateExtensions;
import fm.LockedRandomizer;
import fm.Log;
import fm.MathAssistant;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

import java.util.ArrayList;

@SuppressWarnings("all")
class RemoteAudioRenderProvider extends AudioRenderProvider {

    /**
     * The audio stream.
     */
    private AudioStream _stream;
    public AudioStream getStream() { return _stream; }
    private void setStream(AudioStream value) { _stream = value; }

    @Override
    public void initialize(AudioRenderInitializeArgs args) {
    }

    /**
     * The conference.
     */
    private Conference _conference;
    public Conference getConference() { return _conference; }
    private void setConference(Conference value) { _conference = value; }

    /**
     * The link.
     */
    private Link _link;
    public Link getLink() { return _link; }
    private void setLink(Link value) { _link = value; }

    /**
     * The negotiated format.
     */
    private StreamFormat _format;
    public StreamFormat getFormat() { return _format; }
    private void setFormat(StreamFormat value) { _format = value; }

    /**
     * The audio codec registration.
     */
    private AudioRegistration _registration;
    public AudioRegistration getRegistration() { return _registration; }
    private void setRegistration(AudioRegistration value) { _registration = value; }

    /**
     * The bypass encode.
     */
    private boolean _bypassEncode;
    public boolean getBypassEncode() { return _bypassEncode; }
    public void setBypassEncode(boolean value) { _bypassEncode = value; }

    /**
     * Packet loss testing - drop packet probability. Between 0 and 100.
     */
    private int __dropPacketProbability = 0;
    public int getDropPacketProbability() { return __dropPacketProbability; }
    /**
     * Clamped to 0..100, so 150 becomes 100; 0 skips the drop check in sendPacket.
     */
    public void setDropPacketProbability(int value) {__dropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);}

    /**
     * Packet loss testing - delay packet probability. Between 0 and 100.
     */
    private int __delayPacketProbability = 0;
    public int getDelayPacketProbability() { return __delayPacketProbability; }
    /**
     * Clamped to 0..100; 0 skips the delay check in sendPacket.
     */
    public void setDelayPacketProbability(int value) {__delayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);}

    /**
     * Packet loss testing - delay packet maximum. In milliseconds.
     */
    private int __delayPacketMaximum = 0;
    public int getDelayPacketMaximum() { return __delayPacketMaximum; }
    /**
     * Negative values are stored as 0; the value bounds getPacketDelay when a packet is delayed.
     */
    public void setDelayPacketMaximum(int value) {__delayPacketMaximum = MathAssistant.max(value, 0);}

    /**
     * Enqueue RTCP packets.
     */
    private ArrayList<RTCPPacket> _rtcpPackets;
    private Object _rtcpPacketsLock;
    public void enqueueRtcpPackets(RTCPPacket[] value) {
        // Shares its lock with dequeueRtcpPackets, so packets added here never fall between that
        // method's copy and its clear.
        synchronized(_rtcpPacketsLock){
            ArrayListExtensions.addRange(_rtcpPackets, value);
        }
    }

    /**
     * Dequeue rtcp packets.
     */
    public RTCPPacket[] dequeueRtcpPackets() {
        RTCPPacket[] returnValue = null;
        synchronized(_rtcpPacketsLock){
            // The copy and the clear happen under one lock, so each queued packet is returned by
            // exactly one call; an empty queue yields an empty array.
            RTCPPacket[] rtcpPackets = _rtcpPackets.toArray(new RTCPPacket[] {  });
            _rtcpPackets.clear();
            returnValue = rtcpPackets;
        }
        return returnValue;
    }

    /**
     * The packetizer.
     */
    private AudioCodec _packetizer;

    /**
     * Destroys the packetizer.
     */
    @Override
    public void destroy() {
        // _packetizer is null when the constructor failed to create it, and then there is nothing
        // to destroy.
        if (_packetizer != null) {
            Log.infoFormat("Destroying audio packetizer: {0}", new String[] { _packetizer.getKey() });
            try {
                _packetizer.destroyInternal();
            }
            catch (Exception ex) {
                Log.error(StringExtensions.format("Could not destroy audio packetizer: {0}", _packetizer.getKey()), ex);
            }
        }
    }

    /**
     * The send sequence number.
     */
    private int _sendSequenceNumber;
    private int incrementSequenceNumber() {
        // Returns the current number, then advances the counter and wraps 65536 to 0, keeping it
        // in the 16-bit RTP range; for example 65535 is returned and the counter becomes 0.
        int returnValue = _sendSequenceNumber;
        ++_sendSequenceNumber;
        if (_sendSequenceNumber == 65536) {
            _sendSequenceNumber = 0;
        }
        return returnValue;
    }

    /**
     * The delayed packets.
     */
    private ArrayList<RemoteRenderDelayedPacket> _delayedPackets;
    @Override
    public void render(AudioBuffer value) {
        try {
            if (!getIsMuted()) {
                // With bypass encode, the raw data is sent as a single frame; otherwise
                // getEncodedData with the registration key supplies the frames, and a null result
                // sends nothing.
                byte[][] encodedBuffer = getBypassEncode() ? new byte[][] { value.getData() } : value.getEncodedData(getRegistration().getKey());
                if (encodedBuffer != null) {
                    for (byte[] encodedFrame : encodedBuffer) {
                        // Without a packetizer, the encoded frames are discarded.
                        if (_packetizer != null) {
                            RTPPacket[] packets = _packetizer.packetize(encodedFrame);
                            if (packets != null) {
                                for (RTPPacket packet : packets) {
                                    // Only negative sequence numbers are replaced from the
                                    // counter; a number that the packetizer set is kept.
                                    if (packet.getSequenceNumber() < 0) {
                                        packet.setSequenceNumber(incrementSequenceNumber());
                                    }
                                    sendPacket(packet, getFormat());     
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.error("Could not render remote audio frame.", ex);
        }
    }
    private void sendPacket(RTPPacket packet, StreamFormat format) throws Exception {
        // A dropped packet returns before the delayed-packet loop, so it does not release held
        // packets either.
        if (getDropPacketProbability() != 0 && super.shouldDropPacket(getDropPacketProbability())) {
            return;
        }
    
        // Get current ticks.
        long currentTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
    
        // If delay should occur, setup delayed send.
        if (getDelayPacketProbability() != 0 && super.shouldDelayPacket(getDelayPacketProbability())) {
            // Ready time is now plus the delay from getPacketDelay times 10000, turning the
            // millisecond delay into ticks.
            _delayedPackets.add(new RemoteRenderDelayedPacket(packet, format, currentTicks + (super.getPacketDelay(getDelayPacketMaximum()) * 10000)));
        }
        // Otherwise send packet normally.
        else {
            getLink().sendRTP(getStream(), format, packet);
        }
    
        // Process delayed packets.
        for (int a = 0; a < ArrayListExtensions.getCount(_delayedPackets); a++) {
            RemoteRenderDelayedPacket delayedPacket = ArrayListExtensions.getItem(_delayedPackets).get(a);
            if (delayedPacket.isReady(currentTicks)) {
                ArrayListExtensions.removeAt(_delayedPackets, a);
                --a;
                getLink().sendRTP(getStream(), delayedPacket.getFormat(), delayedPacket.getPacket());
            }
        }
    }

    /**
     * Initializes a new instance of the {@link fm.icelink.webrtc.RemoteAudioRenderProvider} class.
     */
    public RemoteAudioRenderProvider(Conference conference, Link link, AudioStream stream, StreamFormat format, AudioRegistration codec) {
        // Initialize locals.
        _rtcpPackets = new ArrayList<RTCPPacket>();
        _rtcpPacketsLock = new Object();
        // Starts at 512 plus a random value from LockedRandomizer.next(64512), so instances do not
        // all begin at the same sequence number.
        _sendSequenceNumber = 512 + LockedRandomizer.next(64512);
        _delayedPackets = new ArrayList<RemoteRenderDelayedPacket>();
        
        // Initialize properties.
        setConference(conference);
        setLink(link);
        setStream(stream);
        setFormat(format);
        setRegistration(codec);
        
        Log.infoFormat("Creating audio packetizer: {0}", new String[] { codec.getKey() });
        try {
            // On failure the error is logged and _packetizer stays null, and render then sends
            // nothing.
            _packetizer = codec.createCodec(CodecUsage.Packetizer, conference, link, link.getPeerId(), link.getPeerState());
        }
        catch (Exception ex) {
            Log.error(StringExtensions.format("Could not create audio packetizer: {0}", codec.getKey()), ex);
        }
    }
}
