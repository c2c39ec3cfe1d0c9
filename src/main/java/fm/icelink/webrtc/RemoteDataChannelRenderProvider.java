/*
 * Sends local data-channel buffers to a remote peer over a link. At construction it creates one
 * packetizer codec from the registration. Each render call first drains the RTCP packets that the
 * capture side queued and feeds them to that codec. It then encodes the buffer, packetizes it and
 * sends each RTP packet on the stored stream and format.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.Log;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamFormat;

import java.util.ArrayList;

class RemoteDataChannelRenderProvider extends DataChannelRenderProvider {

    private Conference _conference;
    public Conference getConference() {
        return _conference;
    }
    private void setConference(Conference value) {
        _conference = value;
    }

    private Link _link;
    public Link getLink() {
        return _link;
    }
    private void setLink(Link value) {
        _link = value;
    }

    private DataChannelRegistration _registration;
    public DataChannelRegistration getRegistration() {
        return _registration;
    }
    private void setRegistration(DataChannelRegistration value) {
        _registration = value;
    }

    private Stream _stream;
    public Stream getStream() {
        return _stream;
    }
    private void setStream(Stream value) {
        _stream = value;
    }

    private StreamFormat _format;
    public StreamFormat getFormat() {
        return _format;
    }
    private void setFormat(StreamFormat value) {
        _format = value;
    }

    private ArrayList<RTCPPacket> _rtcpPackets;
    /**
     * Guards the RTCP list, because enqueue runs on the receive path and dequeue runs on the
     * render path.
     */
    private Object _rtcpPacketsLock;
    public void enqueueRtcpPackets(RTCPPacket[] rtcpPackets) {
        synchronized (_rtcpPacketsLock) {
            ArrayListExtensions.addRange(_rtcpPackets, rtcpPackets);
        }
    }
    /**
     * Takes a copy and clears the list under one lock, so a packet queued at the same moment lands
     * in exactly one batch.
     */
    public RTCPPacket[] dequeueRtcpPackets() {
        RTCPPacket[] packets = null;

        synchronized (_rtcpPacketsLock) {
            packets = _rtcpPackets.toArray(new RTCPPacket[]{});
            _rtcpPackets.clear();
        }

        return packets;
    }

    private DataChannelCodec _codec;

    public void initialize(DataChannelRenderInitializeArgs args) {

    }

    public RemoteDataChannelRenderProvider(Conference conference, Link link, Stream stream, StreamFormat format, DataChannelRegistration registration) {
        _rtcpPackets = new ArrayList<RTCPPacket>();
        _rtcpPacketsLock = new Object();

        setConference(conference);
        setLink(link);
        setStream(stream);
        setFormat(format);
        setRegistration(registration);

        Log.infoFormat("Creating data-channel encoder/packetizer: {0}", new String[]{registration.getKey()});
        try {
            // If creation throws, the error is logged and _codec stays null, so render then sends
            // nothing and returns 0, and destroy does nothing.
            _codec = registration.createCodec(CodecUsage.Packetizer, conference, link, link.getPeerId(), link.getPeerState());
        } catch (Exception ex) {
            Log.error(StringExtensions.format("Could not create data-channel encoder/packetizer: {0}", registration.getKey()), ex);
        }
    }

    /**
     * Returns the sum of the payload bytes sent, or -1 if any step throws.
     */
    public int render(DataChannelBuffer buffer) {
        try {
            int bytesSent = 0;

            RTCPPacket[] rtcpPackets = dequeueRtcpPackets();
            if (rtcpPackets != null && _codec != null) {
                _codec.processRTCP(rtcpPackets);
            }

            if (_codec != null) {
                byte[] encodedBytes = _codec.encodeInternal(buffer);
                if (encodedBytes != null) {
                    RTPPacket[] packets = _codec.packetize(encodedBytes, buffer);
                    if (packets != null) {
                        for (RTPPacket packet : packets) {
                            // Each packet's count is the link's send result minus the codec's
                            // extra bytes; a send result of 120 with 12 extra bytes adds 108.
                            bytesSent += getLink().sendRTP(getStream(), getFormat(), packet) - _codec.getExtraByteCount();
                        }
                    }
                }
            }

            return bytesSent;
        } catch (Exception ex) {
            Log.error("Could not render remote data channel frame.", ex);
            return -1;
        }
    }

    public void destroy() {
        if (_codec != null) {
            Log.infoFormat("Destroying data-channel encoder/packetizer: {0}", new String[]{_codec.getKey()});
            try {
                _codec.destroyInternal();
            } catch (Exception ex) {
                Log.error(StringExtensions.format("Could not destroy data-channel encoder/packetizer: {0}", _codec.getKey()), ex);
            }
        }
    }
}
