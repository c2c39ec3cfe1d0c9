/*
 * Holds the three values that come with received TURN data: the allocation, the remote transport
 * address and the payload bytes. The constructor checks each for null before storing it, and the
 * setters are private, so the values are fixed once the object is built.
 */
package fm.icelink;

class TURNDataReceivedArgs {
    private TURNAllocation _allocation;
    public TURNAllocation getAllocation() {
        return _allocation;
    }
    private void setAllocation(TURNAllocation value) {
        _allocation = value;
    }

    private byte[] _data;
    public byte[] getData() {
        return _data;
    }
    private void setData(byte[] value) {
        _data = value;
    }

    private TransportAddress _remoteAddress;
    public TransportAddress getRemoteAddress() {
        return _remoteAddress;
    }
    private void setRemoteAddress(TransportAddress value) {
        _remoteAddress = value;
    }

    /**
     * Throws a plain Exception on the first null argument before any field is set, so a built
     * instance never holds null. The byte array is stored as given, not copied.
     */
    public TURNDataReceivedArgs(TURNAllocation allocation, TransportAddress remoteAddress, byte[] data) throws Exception {
        if (allocation == null) {
            throw new Exception("allocation cannot be null.");
        }

        if (remoteAddress == null) {
            throw new Exception("remoteAddress cannot be null.");
        }

        if (data == null) {
            throw new Exception("data cannot be null.");
        }

        setAllocation(allocation);
        setRemoteAddress(remoteAddress);
        setData(data);
    }

}
