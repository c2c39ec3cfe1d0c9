package fm;

/** Represents arguments for the Send async operation. */
public class UdpSendArgs extends Dynamic
{
    /** The buffer. */
    private byte[] buffer;

    /** The ip address. */
    private String ipAddress;

    /** The complete action. */
    private SingleAction<UdpSendCompleteArgs> onComplete;

    /** The failure action. */
    private SingleAction<UdpSendFailureArgs> onFailure;

    /** The success action. */
    private SingleAction<UdpSendSuccessArgs> onSuccess;

    /** The port. */
    private int port;

    /** The state. */
    private Object state;

    /**
     * Returns the array as stored; changes made by the caller after setting it are visible here.
     */
    public byte[] getBuffer()
    {
        return buffer;
    }

    public String getIPAddress()
    {
        return ipAddress;
    }

    public SingleAction<UdpSendCompleteArgs> getOnComplete()
    {
        return onComplete;
    }

    public SingleAction<UdpSendFailureArgs> getOnFailure()
    {
        return onFailure;
    }

    public SingleAction<UdpSendSuccessArgs> getOnSuccess()
    {
        return onSuccess;
    }

    public int getPort()
    {
        return port;
    }

    public Object getState()
    {
        return state;
    }

    /**
     * Unlike the constructor, this setter accepts null.
     */
    public void setBuffer(byte[] value)
    {
        this.buffer = value;
    }

    /**
     * Unlike the constructor, this setter accepts null.
     */
    public void setIPAddress(String value)
    {
        this.ipAddress = value;
    }

    public void setOnComplete(SingleAction<UdpSendCompleteArgs> value)
    {
        this.onComplete = value;
    }

    public void setOnFailure(SingleAction<UdpSendFailureArgs> value)
    {
        this.onFailure = value;
    }

    public void setOnSuccess(SingleAction<UdpSendSuccessArgs> value)
    {
        this.onSuccess = value;
    }

    /**
     * The port is stored with no range check; any int is accepted.
     */
    public void setPort(int value)
    {
        this.port = value;
    }

    public void setState(Object value)
    {
        this.state = value;
    }

    /**
     * Initializes a new instance of the {@link UdpSendArgs} class.
     *
     * @param buffer
     * The buffer.
     * @param ipAddress
     * The ip address.
     * @param port
     * The port.
     * @param state
     * The state.
     */
    public UdpSendArgs(byte[] buffer, String ipAddress, int port, Object state) throws Exception
    {
        super();

        // Only the buffer and address are required; the port is not validated and the state may be
        // null.
        if (buffer == null)
        {
            throw new Exception("buffer cannot be null.");
        }

        if (ipAddress == null)
        {
            throw new Exception("ipAddress cannot be null.");
        }

        // Uses the setters so the constructor and later assignments take the same path.
        this.setBuffer(buffer);
        this.setIPAddress(ipAddress);
        this.setPort(port);
        this.setState(state);
    }
}
