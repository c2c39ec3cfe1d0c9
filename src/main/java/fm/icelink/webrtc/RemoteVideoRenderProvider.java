/*
 * Sends locally rendered video frames to a remote peer as RTP, acting as the render sink for one
 * link's video stream. render takes an encoded frame, or the raw plane bytes when encoding is
 * bypassed, and has a packetizer codec split it into RTP packets. Each packet gets a rolling
 * 16-bit sequence number and goes to sendPacket, which can simulate drop and delay before calling
 * Link.sendRTP. Incoming RTCP reports pass through enqueueRtcpPackets, where loss at or above a
 * threshold switches on forward error correction. From then on each packet is wrapped in RED and
 * followed by generated FEC packets, which is possible only if the constructor found both RED and
 * ULPFEC formats in the negotiated list.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.DateExtensions;
import fm.LockedRandomizer;
import fm.Log;
import fm.MathAssistant;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTCPReportBlock;
import fm.icelink.RTCPReportPacket;
import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

import java.util.ArrayList;

class RemoteVideoRenderProvider extends VideoRenderProvider
{
    private Link _link;
    
    public Link getLink() {
        return _link;
    }
    
    private void setLink(Link value) {
        _link = value;
    }
    
    private Conference _conference;
    
    public Conference getConference() {
        return _conference;
    }
    
    private void setConference(Conference value) {
        _conference = value;
    }
    
    private VideoStream _stream;
    
    public VideoStream getStream() {
        return _stream;
    }
    
    private void setStream(VideoStream value) {
        _stream = value;
    }
    
    private StreamFormat _format;
    
    public StreamFormat getFormat() {
        return _format;
    }
    
    private void setFormat(StreamFormat value) {
        _format = value;
    }
    
    private StreamFormat[] _formats;
    
    public StreamFormat[] getFormats() {
        return _formats;
    }
    
    private void setFormats(StreamFormat[] value) {
        _formats = value;
    }
    
    private VideoRegistration _registration;
    
    public VideoRegistration getRegistration() {
        return _registration;
    }
    
    private void setRegistration(VideoRegistration value) {
        _registration = value;
    }
    
    @Override
    public Object getControl() {
        return null;
    }
    
    private boolean _bypassEncode;
    
    public boolean getBypassEncode() {
        return _bypassEncode;
    }
    
    public void setBypassEncode(boolean value) {
        _bypassEncode = value;
    }
    
    private int __dropPacketProbability = 0;
    
    public int getDropPacketProbability() {
        return __dropPacketProbability;
    }
    
    public void setDropPacketProbability(int value) {
        // Clamped to 0–100, so 150 stores 100 and -5 stores 0; a value of 0 turns drop simulation
        // off in sendPacket.
        __dropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }
    
    private int __delayPacketProbability = 0;
    
    public int getDelayPacketProbability() {
        return __delayPacketProbability;
    }
    
    public void setDelayPacketProbability(int value) {
        // Clamped to 0–100 like the drop probability; 0 makes sendPacket send immediately without
        // consulting shouldDelayPacket.
        __delayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }
    
    private int __delayPacketMaximum = 0;
    
    public int getDelayPacketMaximum() {
        return __delayPacketMaximum;
    }
    
    public void setDelayPacketMaximum(int value) {
        // Negative values become 0; sendPacket passes this as the upper bound to getPacketDelay,
        // whose result it treats as milliseconds.
        __delayPacketMaximum = MathAssistant.max(value, 0);
    }
    
    private int __percentLossToTriggerFEC = 5;
    
    public int getPercentLossToTriggerFEC() {
        return __percentLossToTriggerFEC;
    }
    
    public void setPercentLossToTriggerFEC(int value) {
        // Threshold in whole percent, clamped to 0–100; possiblyEnableFEC compares it against each
        // report block's loss multiplied by 100.
        __percentLossToTriggerFEC = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }
    
    /**
     * Set by the constructor and forced true there when the remote offers no RED or ULPFEC format;
     * while true, RTCP reports can never activate FEC.
     */
    private boolean _disableFEC;
    
    public boolean getDisableFEC() {
        return _disableFEC;
    }
    
    private void setDisableFEC(boolean value) {
        _disableFEC = value;
    }
    
    /**
     * Only possiblyEnableFEC sets this and nothing in this class clears it, so once on, FEC stays
     * on for the life of the provider.
     */
    private boolean _fecActive;
    
    public boolean getFecActive() {
        return _fecActive;
    }
    
    private void setFecActive(boolean value) {
        _fecActive = value;
    }
    
    /**
     * Selects the Bursty rather than Random FEC mask type for both the key and delta protection
     * parameter sets.
     */
    private boolean _burstyFEC;
    
    public boolean getBurstyFEC() {
        return _burstyFEC;
    }
    
    private void setBurstyFEC(boolean value) {
        _burstyFEC = value;
    }
    
    public void initialize(VideoRenderInitializeArgs args) {
    }
    
    /**
     * Stays -1 until the constructor finds a matching format; -1 in either payload type makes the
     * constructor disable FEC.
     */
    private int _redPayloadType = -1;
    
    private int _fecPayloadType = -1;
    
    private StreamFormat _redFormat = null;
    
    /**
     * Created only when FEC is supported; FEC can only become active when it was not disabled, so
     * this is non-null whenever render uses it.
     */
    private FecProducer _fecProducer;
    
    private int _numberFirstPartition = 0;
    
    private int _sendSequenceNumber = LockedRandomizer.next(64512) + 512;    // Random between 512 and 65023.
    
    private FecProtectionParameters _deltaFecParameters;
    
    private FecProtectionParameters _keyFecParameters;
    
    /**
     * Codec created for packetizing; it stays null if creation fails, and render then sends
     * nothing.
     */
    private VideoCodec _packetizer;
    
    /**
     * Stores the collaborators and creates the packetizer. Unless FEC is disabled, it then scans
     * the negotiated formats for RED and ULPFEC by lowercased encoding name; if several formats
     * match, the last one wins.
     */
    public RemoteVideoRenderProvider(Conference conference, Link link, VideoStream stream, StreamFormat format, StreamFormat[] formats, VideoRegistration registration, boolean disableFEC, boolean burstyFEC)
    {
        // Initialize.
        setConference(conference);
        setLink(link);
        setStream(stream);
        setFormat(format);
        setFormats(formats);
        setRegistration(registration);
        setDisableFEC(disableFEC);
        setBurstyFEC(burstyFEC);
        
        Log.infoFormat("Creating video packetizer: {0}", new String[] { registration.getKey() });
        
        try
        {
            // Create packetizer codec.
            _packetizer = registration.createCodec(fm.icelink.webrtc.CodecUsage.Packetizer, conference, link, link.getPeerId(), link.getPeerState());
        }
        catch (Exception ex)
        {
            // The failure is logged rather than thrown, so the provider is still built, but render
            // returns early for every frame.
            Log.error(StringExtensions.format("Could not create video packetizer: {0}", registration.getKey()), ex);
        }
    
        if (!getDisableFEC())
        {
            for (StreamFormat sFormat : formats)
            {
                String encodingName = StringExtensions.toLower(sFormat.getEncodingName());
                String redEncodingName = StringExtensions.toLower(VideoStream.getRedEncodingName());
                // Null-safe equality of the two lowercased names.
                if (encodingName == null ? redEncodingName == null : encodingName.equals(redEncodingName))
                {
                    _redFormat = sFormat;
                    _redPayloadType = sFormat.getPayloadType();
                }
    
                String fecEncodingName = StringExtensions.toLower(VideoStream.getUlpFecEncodingName());
                if (encodingName == null ? fecEncodingName == null : encodingName.equals(fecEncodingName))
                {
                    _fecPayloadType = sFormat.getPayloadType();
                }
            }
    
            // All three are required, because FEC packets are sent wrapped in RED under the RED
            // format.
            if (_redFormat == null || _redPayloadType == -1 || _fecPayloadType == -1)
            {
                Log.infoFormat("FEC for video stream not supported by remote peer '{0}'.", new String[] { getLink().getPeerId() });
                setDisableFEC(true);
            }
            else
            {
                _fecProducer = new FecProducer(new FecContext());
    
                // Key and delta parameters are built identically here, each with MaxFecFrames of 1
                // and the same mask type; render picks between them per frame for VP8.
                FecProtectionParameters deltaProtection = new FecProtectionParameters();
                deltaProtection.setMaxFecFrames(1);
                deltaProtection.setFecMaskType(getBurstyFEC()?FecMaskType.Bursty:FecMaskType.Random);
                _deltaFecParameters = deltaProtection;
    
                FecProtectionParameters keyProtection = new FecProtectionParameters();
                keyProtection.setMaxFecFrames(1);
                keyProtection.setFecMaskType(getBurstyFEC()?FecMaskType.Bursty:FecMaskType.Random);
                _keyFecParameters = keyProtection;
            }
        }
    }
    
    /**
     * Packets held back by delay simulation, each with the tick time at which it becomes due;
     * drained only from sendPacket.
     */
    private ArrayList<RemoteRenderDelayedPacket> _delayedPackets = new ArrayList<RemoteRenderDelayedPacket>();
    
    /**
     * RTCP received from the remote peer, buffered until dequeueRtcpPackets drains it; every
     * access is guarded by _rtcpPacketsLock.
     */
    private ArrayList<RTCPPacket> _rtcpPackets = new ArrayList<RTCPPacket>();
    
    private Object _rtcpPacketsLock = new Object();
    
    public void enqueueRtcpPackets(RTCPPacket[] packets)
    {
        // Loss is checked before buffering, so FEC can switch on even if nobody ever dequeues
        // these packets.
        possiblyEnableFEC(packets);
        
        synchronized (_rtcpPacketsLock)    // Prevent dequeueing whilst packet is being added.
        {
            ArrayListExtensions.addRange(_rtcpPackets, packets);
        }
    }
    
    public RTCPPacket[] dequeueRtcpPackets()
    {
        synchronized (_rtcpPacketsLock)
        {
            // Copies and clears under the same lock, so each packet is returned by exactly one
            // call; an empty buffer yields an empty array.
            RTCPPacket[] ret = _rtcpPackets.toArray(new RTCPPacket[0]);
            _rtcpPackets.clear();
            return ret;
        }
    }
    
    /**
     * The report count must exceed this, so loss is first considered on the third report packet.
     */
    private int _minimumReportsBeforeFEC = 2;
    
    private long _reportsReceived = 0;
    
    private void possiblyEnableFEC(RTCPPacket[] packets)
    {
        if (!getDisableFEC())
        {
            for (RTCPPacket rtcp : packets)
            {
                if (rtcp instanceof RTCPReportPacket)
                {
                    _reportsReceived++;
    
                    // Only consider loss after a minimum number of reports.
                    if (_reportsReceived > _minimumReportsBeforeFEC)
                    {
                        for (RTCPReportBlock block : ((RTCPReportPacket)rtcp).getReportBlocks())
                        {
                            // Loss is scaled by 100 before it is compared with the whole-percent
                            // threshold: a block reporting 0.05 gives 5, which meets the default
                            // of 5. One qualifying block in any report is enough to activate FEC.
                            if ((!getFecActive() && block.getPercentLost() * 100 >= getPercentLossToTriggerFEC()))
                            {
                                Log.infoFormat("Activating FEC for video stream to remote peer '{0}'.", new String[] { getLink().getPeerId() });
                                setFecActive(true);
                            }
                        }
                    }
                }
            }
        }
    }
    
    public void render(VideoBuffer buffer)
    {
        try 
        {
            // A muted provider drops frames silently without packetizing them.
            if (!super.getIsMuted())
            {
                byte[] frame = null;
                // In bypass mode the raw plane bytes are packetized as they are, instead of the
                // data encoded under this registration's key.
                if (getBypassEncode())
                {
                    frame = buffer.getPlane().getData();
                }
                else
                {
                    // Get encoded video buffer.
                    frame = buffer.getEncodedData(getRegistration().getKey());
                }
        
                if (frame == null || _packetizer == null)
                {
                    return;
                }
        
                // Packetize remote encoded buffer.
                RTPPacket[] packets = _packetizer.packetize(frame);
        
                if (packets != null)
                {
                    // Read once per frame, so every packet of the frame takes the same path even
                    // if an RTCP report activates FEC partway through.
                    boolean fecActive = getFecActive();
        
                    if (fecActive)
                    {
                        // Set FEC parameters.
                        String codecName = StringExtensions.toLower(getRegistration().getEncodingName());
                        // Only VP8 frames are checked for key frames; any other codec always uses
                        // the delta parameters.
                        if (codecName != null && codecName.equals("vp8"))
                        {
                            if (Vp8Padep.isKeyFrame(frame))
                            {
                                _fecProducer.setFecParameters(_keyFecParameters, _numberFirstPartition);
                            }
                            else
                            {
                                _fecProducer.setFecParameters(_deltaFecParameters, _numberFirstPartition);
                            }
                        }
                        else
                        {
                            _fecProducer.setFecParameters(_deltaFecParameters, _numberFirstPartition);
                        }
                    }
        
                    _numberFirstPartition = 0;
        
                    // Send packet.
                    for (RTPPacket packet : packets)
                    {
                        // Media packets take numbers from the same counter as FEC packets, so with
                        // FEC active each media packet's number is followed by those of the FEC
                        // packets generated after it.
                        packet.setSequenceNumber(incrementSequenceNumber());

                        if (fecActive)
                        {
                            // The inner packet carries the media format's payload type, while the
                            // RED wrapper is built with _redPayloadType and sent under the RED
                            // format.
                            packet.setPayloadType((byte)getFormat().getPayloadType());

                            // Add RTP packet and construct red.
                            byte[] redundantPayload = packet.getBytes();
                            // The payload is everything after the RTP header: with a 12-byte
                            // header, a 1,212-byte packet gives length 1,200 at offset 12.
                            int payloadLength = ArrayExtensions.getLength(redundantPayload) - RTPPacket.getHeaderLength();
                            int payloadOffset = RTPPacket.getHeaderLength();
                            FecRedPacket redPacket = _fecProducer.buildRedPacket(redundantPayload, payloadLength, payloadOffset, _redPayloadType);
                            sendPacket(RTPPacket.parseBytes(redPacket.getData(), redPacket.getLength()), _redFormat);

                            // Stop if the packet could not be added for FEC generation.
                            if (!_fecProducer.addRtpPacketAndGenerateFec(redundantPayload, payloadLength, payloadOffset))
                            {
                                // Returning here skips the frame's remaining packets, not just FEC
                                // for this one, although the RED copy of this packet has already
                                // been sent.
                                return;
                            }
        
                            // Send FEC.
                            if (_fecProducer.getFecAvailable())
                            {
                                // Drains every FEC packet the producer has ready, each wrapped in
                                // RED and given its own sequence number.
                                do
                                {
                                    FecRedPacket fecPacket = _fecProducer.getFecPacket(_redPayloadType, _fecPayloadType, incrementSequenceNumber() , RTPPacket.getHeaderLength());
                                    sendPacket(RTPPacket.parseBytes(fecPacket.getData(), fecPacket.getLength()), _redFormat);
                                } while (_fecProducer.getFecAvailable());
                            }    
                        }
                        else
                        {
                            sendPacket(packet, getFormat());
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure is logged and the rest of the frame is abandoned; packets already sent
            // stay sent.
            Log.error("Could not render remote video frame.", ex);
        }
    }
    
    private void sendPacket(RTPPacket packet, StreamFormat format) throws Exception {
        // A zero probability short-circuits, so the base class's random check runs only when
        // simulation is enabled.
        if (getDropPacketProbability() == 0 || !super.shouldDropPacket(getDropPacketProbability()))
        {
            // One timestamp serves both as the due-time base for a newly delayed packet and as the
            // readiness check for the queue below.
            long utcNowTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
        
            if (getDelayPacketProbability() == 0 || !super.shouldDelayPacket(getDelayPacketProbability()))
            {
                getLink().sendRTP(getStream(), format, packet);
            }
            else
            {
                long delayMs = super.getPacketDelay(getDelayPacketMaximum());
                // Converts milliseconds at 10,000 ticks each, so a 5 ms delay makes the packet due
                // 50,000 ticks after utcNowTicks.
                long delayNs = delayMs * 10000;
                 
                _delayedPackets.add(new RemoteRenderDelayedPacket(packet, format, utcNowTicks + delayNs));
            }
        
            // Due packets go out only when a later packet passes through here, and after that
            // packet; a packet dropped by simulation triggers no flush.
            for (int i = 0; i < ArrayListExtensions.getCount(_delayedPackets); i++)
            {
                RemoteRenderDelayedPacket delayedPacket = ArrayListExtensions.getItem(_delayedPackets).get(i);
        
                if (delayedPacket.isReady(utcNowTicks))
                {
                    ArrayListExtensions.removeAt(_delayedPackets, i);
                    // Steps back after the removal so the element shifted into index i is not
                    // skipped.
                    i--;
                    
                    getLink().sendRTP(getStream(), delayedPacket.getFormat(), delayedPacket.getPacket());
                }
            }
        }     
    }
    
    /**
     * Returns the current number and advances it, wrapping within 16 bits: a call returning 65535
     * leaves the counter at 0 for the next call.
     */
    private int incrementSequenceNumber()
    {
        int retVal = _sendSequenceNumber++;
        if (_sendSequenceNumber == 65536)
        {
            _sendSequenceNumber = 0;
        }
        return retVal;
    }
    
    /**
     * Releases the packetizer if one was created, logging any error instead of throwing; buffered
     * RTCP and delayed packets are left as they are.
     */
    public void destroy()
    {
        if (_packetizer != null)
        {
            Log.infoFormat("Destroying video packetizer: {0}", new String[] { _packetizer.getKey() });
            
            try
            {
                _packetizer.destroyInternal();
            }
            catch (Exception ex)
            {
                Log.error(StringExtensions.format("Could not destroy video packetizer: {0}", _packetizer.getKey()), ex);
            }
        }
    }
}
