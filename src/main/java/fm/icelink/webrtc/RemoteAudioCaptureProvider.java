/*
 * Turns RTP and RTCP arriving on a Link into audio frames, acting as a capture provider whose
 * source is a remote peer. start attaches two delegates that the constructor builds, and stop
 * detaches them. Each RTP packet may first be dropped or held back by the packet loss test
 * settings. It then passes the mute, stream type and stream index checks and goes through the
 * jitter buffer kept for its payload type. Any sequence gap is filled with silent frames, and the
 * codec for that payload type depacketizes and decodes the packet before raiseFrame. RTCP goes to
 * the codecs and to the render provider's queue.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.ByteExtensions;
import fm.DateExtensions;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("all")
class RemoteAudioCaptureProvider extends AudioCaptureProvider {

    /**
     * The audio stream.
     */
    private AudioStream _stream;
    public AudioStream getStream() { return _stream; }
    private void setStream(AudioStream value) { _stream = value; }

    /**
     * Gets the device names (the remote peer ID).
     */
    @Override
    public String[] getDeviceNames() {
        // Returns an empty array while there is no link; otherwise the array holds exactly one
        // entry.
        return getLink() == null ? new String[0] : new String[] { getLink().getPeerId() };
    }

    /**
     * Gets the provider label.
     */
    @Override
    public String getLabel() {
        // Joins each codec's encoding name, so codecs named A and B give "Remote Audio Capture (A,
        // B)".
        ArrayList<String> codecNames = new ArrayList<String>();
        for (AudioCodec codec : getCodecs()) {
            codecNames.add(codec.getEncodingName());
        }
        return StringExtensions.format("Remote Audio Capture ({0})", StringExtensions.join(", ", codecNames.toArray(new String[] {  })));
    }

    /**
     * The stream index.
     */
    private int _streamIndex;
    public int getStreamIndex() { return _streamIndex; }
    private void setStreamIndex(int value) { _streamIndex = value; }

    @Override
    public void initialize(AudioCaptureInitializeArgs args) {
    }

    /**
     * The link.
     */
    private Link _link;
    public Link getLink() { return _link; }
    private void setLink(Link value) { _link = value; }

    /**
     * The negotiated stream.
     */
    private Stream _negotiatedStream;
    public Stream getNegotiatedStream() { return _negotiatedStream; }
    private void setNegotiatedStream(Stream value) { _negotiatedStream = value; }

    /**
     * The codecs.
     */
    private AudioCodec[] _codecs;
    public AudioCodec[] getCodecs() { return _codecs; }
    private void setCodecs(AudioCodec[] value) { _codecs = value; }

    /**
     * The remote render provider.
     */
    private RemoteAudioRenderProvider _renderProvider;
    public RemoteAudioRenderProvider getRenderProvider() { return _renderProvider; }
    private void setRenderProvider(RemoteAudioRenderProvider value) { _renderProvider = value; }

    /**
     * The disable plc.
     */
    private boolean _disablePLC;
    public boolean getDisablePLC() { return _disablePLC; }
    public void setDisablePLC(boolean value) { _disablePLC = value; }

    /**
     * The bypass decode.
     */
    private boolean _bypassDecode;
    public boolean getBypassDecode() { return _bypassDecode; }
    public void setBypassDecode(boolean value) { _bypassDecode = value; }

    /**
     * Packet loss testing - drop packet probability. Between 0 and 100.
     */
    private int __dropPacketProbability = 0;
    public int getDropPacketProbability() { return __dropPacketProbability; }
    /**
     * Clamped to 0..100, so 150 is stored as 100 and -5 as 0; a value of 0 skips the drop check in
     * onLinkReceiveRTP entirely.
     */
    public void setDropPacketProbability(int value) {__dropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);}

    /**
     * Packet loss testing - delay packet probability. Between 0 and 100.
     */
    private int __delayPacketProbability = 0;
    public int getDelayPacketProbability() { return __delayPacketProbability; }
    /**
     * Clamped the same way as the drop probability; 0 skips the delay check.
     */
    public void setDelayPacketProbability(int value) {__delayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);}

    /**
     * Packet loss testing - delay packet maximum. In milliseconds.
     */
    private int __delayPacketMaximum = 0;
    public int getDelayPacketMaximum() { return __delayPacketMaximum; }
    /**
     * Negative values are stored as 0; the value is handed to getPacketDelay each time a packet is
     * delayed.
     */
    public void setDelayPacketMaximum(int value) {__delayPacketMaximum = MathAssistant.max(value, 0);}

    /**
     * Routes received RTCP packets to the codecs and the render provider.
     */
    final void onLinkReceiveRTCP(LinkReceiveRTCPArgs value) {
        try {
            // Null-safe equality test against StreamType.Audio; RTCP for any other stream type is
            // ignored.
            if ((value.getStream().getType() == null ? value.getStream().getType() == StreamType.Audio : value.getStream().getType().equals(StreamType.Audio))) {
                // Codecs receive RTCP only while unmuted, but the render provider queue below
                // receives the packets even while muted.
                if (!getIsMuted()) {
                    for (AudioCodec codec : getCodecs()) {
                        codec.processRTCP(value.getPackets());
                    }
                }
                if (getRenderProvider() != null) {
                    getRenderProvider().enqueueRtcpPackets(value.getPackets());
                }
            }
        }
        catch (Exception ex) {
            // The exception is logged and swallowed here, so it never leaves this handler.
            Log.error("Could not capture remote audio RTCP frame.", ex);
        }
    }

    /**
     * The link ReceiveRTP delegate.
     */
    private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;

    /**
     * The link ReceiveRTCP delegate.
     */
    private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;

    /**
     * Processes a packet, adding loss concealment for missing packets.
     */
    private void processPacket(RTPPacket packet) {
        // Handle missing packets, if necessary.
        int lossCount = updateSequenceNumber(packet);
        // Concealment needs a known frame size, so it runs only after a decoded frame has set
        // _lastFrameLength; that field is set only on the decode path, so with bypass decode no
        // concealment is ever added.
        if (lossCount > 0 && !getDisablePLC() && _lastFrameLength > -1) {
            Log.infoFormat("Adding {0} frames of loss concealment to incoming audio stream. Packet sequence violated.", new String[] { IntegerExtensions.toString(lossCount) });
            for (int i = 0; i < lossCount; ++i) {
                // Each concealment frame is zero-filled, because Java initializes new byte arrays
                // to 0, and matches the byte length of the last decoded frame.
                super.raiseFrame(new AudioBuffer(new byte[_lastFrameLength]));
            }
        }   

        // Receive packet normally.
        receivePacket(packet);
    }
    /**
     * Byte length of the most recently decoded frame; -1 means nothing has been decoded yet.
     */
    private int _lastFrameLength = -1;
    final void onLinkReceiveRTP(LinkReceiveRTPArgs value) {
        // A dropped packet returns before the delayed-queue loop, so it does not release held
        // packets either.
        if (getDropPacketProbability() != 0 && super.shouldDropPacket(getDropPacketProbability())) {
            return;
        }

        // Get current ticks.
        long currentTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());

        // If delay should occur, setup delayed receive.
        if (getDelayPacketProbability() != 0 && super.shouldDelayPacket(getDelayPacketProbability())) {
            // Ready time is now plus the delay from getPacketDelay times 10000, turning the
            // millisecond delay into ticks.
            _delayedReceives.add(new RemoteCaptureDelayedReceiveArgs(value, currentTicks + (super.getPacketDelay(getDelayPacketMaximum()) * 10000)));
        }
        // Otherwise receive normally.
        else {
            receive(value);
        }

        // Process delayed receives.
        for (int a = 0; a < ArrayListExtensions.getCount(_delayedReceives); a++) {
            RemoteCaptureDelayedReceiveArgs delayedReceive = ArrayListExtensions.getItem(_delayedReceives).get(a);
            if (delayedReceive.isReady(currentTicks)) {
                ArrayListExtensions.removeAt(_delayedReceives, a);
                // Stepping back after removeAt keeps the item that shifted into slot a from being
                // skipped.
                --a;
                receive(delayedReceive.getReceiveArgs());
            }
        }
    }

    /**
     * The codec hash.
     */
    private HashMap<String, AudioCodec> _codecHash;
    
    /**
     * The jitter buffer hash.
     */
    private HashMap<String, RemoteCaptureJitterBuffer> _jitterBufferHash;
    
    /**
     * The delayed receives.
     */
    private ArrayList<RemoteCaptureDelayedReceiveArgs> _delayedReceives;
    private void receive(LinkReceiveRTPArgs value) {
        try {
            // A packet is handled only while unmuted, only for an audio stream, and only for this
            // provider's stream index.
            if (!getIsMuted() && (value.getStream().getType() == null ? value.getStream().getType() == StreamType.Audio : value.getStream().getType().equals(StreamType.Audio)) && value.getStreamIndex() == getStreamIndex()) {
                // Handle jitter buffer, if necessary.
                Holder<RemoteCaptureJitterBuffer> jitterBuffer_out = new Holder<RemoteCaptureJitterBuffer>(null);
                // Jitter buffers are keyed by payload type as a string, one per codec from the
                // constructor, so a payload type with no codec takes the direct path below.
                boolean tryGetValue_result = HashMapExtensions.tryGetValue(_jitterBufferHash, ByteExtensions.toString(value.getPacket().getPayloadType()), jitterBuffer_out);
                RemoteCaptureJitterBuffer jitterBuffer = jitterBuffer_out.getValue();
                if (tryGetValue_result) {
                    // Push received packet onto jitter buffer.
                    if (!jitterBuffer.push(value.getPacket())) {
                        Log.debug("Discarding late audio packet.");
                    }
            
                    // Pull contents of jitter buffer.
                    RTPPacket[] jitterPackets = jitterBuffer.pull();
            
                    // Process jitter buffer contents.
                    for (RTPPacket jitterPacket : jitterPackets) {
                        processPacket(jitterPacket);
                    }
                }
                // Otherwise process packet normally.
                else {
                    processPacket(value.getPacket());
                }
            }
        }
        catch (Exception ex) {
            Log.error("Could not capture remote audio frame.", ex);
        }
    }
    /**
     * Stays -1 until the first packet is processed, so updateSequenceNumber reports zero loss for
     * that packet.
     */
    private int _lastSequenceNumber = -1;
    /**
     * Looks up the codec by payload type; a packet whose payload type has no codec is ignored
     * without a log.
     */
    private void receivePacket(RTPPacket packet) {
        // Find the codec.
        Holder<AudioCodec> codec_out = new Holder<AudioCodec>(null);
        boolean tryGetValue_result = HashMapExtensions.tryGetValue(_codecHash, ByteExtensions.toString(packet.getPayloadType()), codec_out);
        AudioCodec codec = codec_out.getValue();
        
        if (tryGetValue_result) {
            // Depacketize frame.
            byte[] data = codec.depacketize(packet);
            // A null result from depacketize means no complete frame is available yet, so nothing
            // is raised.
            if (data != null) {
                // If bypassing decoding, raise a frame directly.
                if (getBypassDecode()) {
                    // The undecoded payload is raised as is, and _lastFrameLength is left
                    // unchanged.
                    super.raiseFrame(new AudioBuffer(data));
                }
                // Otherwise, decode the frame before raising it.
                else {
                    // Decode frame.
                    AudioBuffer decoded = codec.decodeInternal(data);
                    if (decoded != null) {
                        // Recorded before raising, so concealment for a later gap uses this frame
                        // size.
                        _lastFrameLength = decoded.getLength();
                        // Buffers the decoder attached as previous are raised ahead of the current
                        // frame.
                        if (decoded.getPreviousBuffers() != null) {
                            for (AudioBuffer previousBuffer : decoded.getPreviousBuffers()) {
                                super.raiseFrame(previousBuffer);
                            }
                        }
                        super.raiseFrame(decoded);
                    }
                }
            }
        }
    }

    /**
     * Destroys the decoders.
     */
    @Override
    public void destroy() {
        // Each codec is destroyed in its own try, so one failure is logged without skipping the
        // remaining codecs.
        for (AudioCodec codec : getCodecs()) {
            Log.infoFormat("Destroying audio decoder: {0}", new String[] { codec.getKey() });
            try {
                codec.destroyInternal();
            }
            catch (Exception ex) {
                Log.error(StringExtensions.format("Could not destroy audio decoder: {0}", codec.getKey()), ex);
            }
        }
    }

    /**
     * Start.
     */
    @Override
    public boolean start() {
        // Start observing link.
        linkRemoveOnReceiveRTPEvent:
        {
            // Both delegates are removed before they are added, so a repeated start first detaches
            // what it attached before; the same delegate instances from the constructor are used,
            // so removal matches them.
            getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        }
        linkRemoveOnReceiveRTCPEvent:
        {
            getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
        }
        linkAddOnReceiveRTPEvent:
        {
            getLink().addOnReceiveRTP(_onLinkReceiveRTPEvent);
        }
        linkAddOnReceiveRTCPEvent:
        {
            getLink().addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
        }

        return true;
    }

    /**
     * Stop.
     */
    @Override
    public void stop() {
        // Stop observing link.
        linkRemoveOnReceiveRTPEvent:
        {
            // Only detaches the delegates; the codecs stay alive until destroy.
            getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        }
        linkRemoveOnReceiveRTCPEvent:
        {
            getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
        }
    }

    /**
     * Gets the number of packets missing since the last sequence number.
     */
    private int updateSequenceNumber(RTPPacket packet) {
        // Example: last 10 and new 13 give a delta of 3 and a count of 2; a delta of 1 or less,
        // including a reordered packet, counts nothing.
        int count = 0;
        if (_lastSequenceNumber > -1) {
            int delta = RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _lastSequenceNumber);
            if (delta > 1) {
                count += delta - 1;
            }
        }
        // Updated for every packet, including one that arrives out of order.
        _lastSequenceNumber = packet.getSequenceNumber();
        return count;
    }

    /**
     * Initializes a new instance of the {@link fm.icelink.webrtc.RemoteAudioCaptureProvider} class.
     */
    public RemoteAudioCaptureProvider(Link link, Stream negotiatedStream, AudioStream stream, int streamIndex, AudioCodec[] codecs, RemoteAudioRenderProvider renderProvider, int jitterBufferDelay, int jitterBufferDelayMaximum) {
        // Initialize locals.
        _codecHash = new HashMap<String, AudioCodec>();
        // Both maps are keyed by the codec's payload type as a string; a later codec with the same
        // payload type replaces an earlier one in both maps.
        _jitterBufferHash = new HashMap<String, RemoteCaptureJitterBuffer>();
        _delayedReceives = new ArrayList<RemoteCaptureDelayedReceiveArgs>();
        
        // Initialize properties.
        setLink(link);
        setNegotiatedStream(negotiatedStream);
        setStream(stream);
        setStreamIndex(streamIndex);
        setCodecs(codecs);
        setRenderProvider(renderProvider);
        for (AudioCodec codec : codecs) {
            HashMapExtensions.getItem(_codecHash).put(IntegerExtensions.toString(codec.getPayloadType()), codec);
            // Every jitter buffer gets the same delay settings but converts timestamps with its
            // own codec's clock rate.
            HashMapExtensions.getItem(_jitterBufferHash).put(IntegerExtensions.toString(codec.getPayloadType()), new RemoteCaptureJitterBuffer("audio", codec.getClockRate(), jitterBufferDelay, jitterBufferDelayMaximum));
        }
        
        // Setup delegates.
        _onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>() {
            // Exceptions from the handler are caught and dropped, so they never propagate out of
            // invoke.
            public void invoke(LinkReceiveRTPArgs value)
            { try { onLinkReceiveRTP(value); } catch(Exception ex2){} }
        };
        _onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>() {
            public void invoke(LinkReceiveRTCPArgs value)
            { try { onLinkReceiveRTCP(value); } catch(Exception ex2){} }
        };
    }
}
