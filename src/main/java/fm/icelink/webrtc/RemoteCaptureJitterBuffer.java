/*
 * Reorders incoming RTP packets by sequence number and releases them once the buffered span,
 * measured from RTP timestamps, exceeds a target length in milliseconds. push inserts a packet and
 * re-sorts the buffer, rejecting packets older than the last one released. pull removes packets
 * from the front until the span fits the length again. Each rejected late packet can grow the
 * length by 10 ms, up to the maximum and at most once per interval.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.DateExtensions;
import fm.DoubleFunction;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.icelink.CompareResult;
import fm.icelink.RTPPacket;
import fm.icelink.Sort;

import java.util.ArrayList;

@SuppressWarnings("all")
class RemoteCaptureJitterBuffer {

    /**
     * The name.
     */
    private String _name;
    public String getName() { return _name; }
    private void setName(String value) { _name = value; }

    /**
     * The clock rate.
     */
    private int _clockRate;
    public int getClockRate() { return _clockRate; }
    private void setClockRate(int value) { _clockRate = value; }

    /**
     * The length.
     */
    private int _length;
    public int getLength() { return _length; }
    private void setLength(int value) { _length = value; }

    /**
     * The min length.
     */
    private int _minLength;
    public int getMinLength() { return _minLength; }
    private void setMinLength(int value) { _minLength = value; }

    /**
     * The max length.
     */
    private int _maxLength;
    public int getMaxLength() { return _maxLength; }
    private void setMaxLength(int value) { _maxLength = value; }

    /**
     * Gets the buffer delta in millis.
     */
    private int getDeltaMillis() {
        // An empty buffer gives -1, which ends the loop in pull whenever the length is not
        // negative.
        if (ArrayListExtensions.getCount(_buffer) == 0) {
            return -1;
        }
        long lastTimestamp = ArrayListExtensions.getItem(_buffer).get(ArrayListExtensions.getCount(_buffer) - 1).getTimestamp();
        long firstTimestamp = ArrayListExtensions.getItem(_buffer).get(0).getTimestamp();
        long timestampDelta = (int)(lastTimestamp - firstTimestamp);
        // Converts the timestamp span to milliseconds with the clock rate; for example, clock rate
        // 48000 with first 0 and last 9600 gives 200 ms.
        return (int)(timestampDelta * 1000L / getClockRate());
    }

    /**
     * The current buffer.
     */
    private ArrayList<RTPPacket> _buffer;
    
    /**
     * The last sequence number returned.
     */
    private int _lastReturnedSequenceNumber;
    
    /**
     * Whether enough time has passed since the last length increase.
     */
    private boolean canIncreaseLength() {
        // True before any increase has happened, or once more than _minIncreaseInterval ticks have
        // passed since the last one.
        return _lastIncreaseTimestamp == -1 || DateExtensions.getTicks(DateExtensions.getUtcNow()) - _lastIncreaseTimestamp > _minIncreaseInterval;
    }
    
    /**
     * The last length increase timestamp.
     */
    private long _lastIncreaseTimestamp;
    
    /**
     * The increase millis.
     */
    private int _increaseMillis;
    
    /**
     * The min increase interval.
     */
    private int _minIncreaseInterval;
    private void increaseLength() {
        // Example: length 55 with max 60 gives 60; the next call gives 60 again, so nothing is
        // logged but the timestamp is still reset.
        int newLength = MathAssistant.min(getLength() + _increaseMillis, getMaxLength());
        if (newLength != getLength()) {
            Log.infoFormat("Increasing {0} jitter buffer length to {1} ms.", new String[] { getName(), IntegerExtensions.toString(newLength) });
            setLength(newLength);
        }
        _lastIncreaseTimestamp = DateExtensions.getTicks(DateExtensions.getUtcNow());
    }

    /**
     * Push a new packet onto the buffer.
     */
    public boolean push(RTPPacket packet) {
        // Late means behind the last sequence number released by pull; a packet equal to it is
        // still accepted, and before the first release every packet is accepted.
        if (_lastReturnedSequenceNumber != -1 && RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _lastReturnedSequenceNumber) < 0) {
            if (canIncreaseLength()) {
                increaseLength();
            }
            return false;
        }
    
        _buffer.add(packet);
        // Re-sorting after each add keeps the lowest sequence number at index 0, which is where
        // pull takes packets from.
        Sort.<RTPPacket>quickSort(_buffer, new DoubleFunction<RTPPacket, RTPPacket, CompareResult>() {
            public CompareResult invoke(RTPPacket a, RTPPacket b)
            { CompareResult returnValue = null; try { returnValue = compareSequenceNumbers(a, b); } catch(Exception ex2){} return returnValue; }
        });
        return true;
    }
    final CompareResult compareSequenceNumbers(RTPPacket a, RTPPacket b) {
        // Ordering follows getSequenceNumberDelta rather than comparing the raw numbers.
        int delta = RTPPacket.getSequenceNumberDelta(a.getSequenceNumber(), b.getSequenceNumber());
        if (delta > 0) {
            return CompareResult.Positive;
        }
        else if (delta < 0) {
            return CompareResult.Negative;
        }
        else {
            return CompareResult.Equal;
        }
    }

    /**
     * Pull a set of sequential packets off the buffer, if necessary.
     */
    public RTPPacket[] pull() {
        ArrayList<RTPPacket> extractedPackets = new ArrayList<RTPPacket>();
        // Example: with length 100 and a 200 ms span, front packets are released until the span is
        // 100 ms or less.
        while (getDeltaMillis() > getLength()) {
            RTPPacket packet = ArrayListExtensions.getItem(_buffer).get(0);
            // Remembered so that push can reject packets arriving after a later one has already
            // been released.
            _lastReturnedSequenceNumber = packet.getSequenceNumber();
            extractedPackets.add(packet);
            ArrayListExtensions.removeAt(_buffer, 0);
        }
        return extractedPackets.toArray(new RTPPacket[] {  });
    }

    /**
     * Initializes a new instance of the {@link fm.icelink.webrtc.RemoteCaptureJitterBuffer} class.
     */
    public RemoteCaptureJitterBuffer(String name, int clockRate, int length, int maxLength) {
        // Initialize locals.
        _buffer = new ArrayList<RTPPacket>();
        _lastReturnedSequenceNumber = -1;
        _lastIncreaseTimestamp = -1;
        _increaseMillis = 10;
        // 10,000,000 ticks; at the 10,000 ticks per millisecond that the delay code uses, this is
        // one second.
        _minIncreaseInterval = 10 * 1000 * 1000;
        
        // Initialize properties.
        setName(name);
        setLength(length);
        setMaxLength(maxLength);
        setClockRate(clockRate);
    }
}
