package fm.icelink.webrtc;

import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

/**
 * Holds an RTP packet, its stream format and the time at which it becomes due.
 */
class RemoteRenderDelayedPacket {

    private RTPPacket _packet;
    public RTPPacket getPacket() {
        return _packet;
    }
    public void setPacket(RTPPacket value) {
        _packet = value;
    }

    private StreamFormat _format;
    public StreamFormat getFormat() {
        return _format;
    }
    public void setFormat(StreamFormat value) {
        _format = value;
    }

    private long _timestamp;
    public long getTimestamp() {
        return _timestamp;
    }
    public void setTimestamp(long value) {
        _timestamp = value;
    }

    /**
     * Inclusive: a packet due at 1000 is ready at 1000 but not at 999.
     */
    public boolean isReady(long timestamp) {
        return getTimestamp() <= timestamp;
    }

    public RemoteRenderDelayedPacket(RTPPacket packet, StreamFormat format, long timestamp) {
        setPacket(packet);
        setFormat(format);
        setTimestamp(timestamp);
    }
}
