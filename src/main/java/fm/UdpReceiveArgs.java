package fm;

/** Represents arguments for the Receive async operation. */
public class UdpReceiveArgs extends Dynamic
{
    /** The complete action. */
    private SingleAction<UdpReceiveCompleteArgs> onComplete;

    /** The failure action. */
    private SingleAction<UdpReceiveFailureArgs> onFailure;

    /** The success action. */
    private SingleAction<UdpReceiveSuccessArgs> onSuccess;

    /** The state. */
    private Object state;

    /**
     * Returns the action run when the receive finishes, whichever way it ends; null if none was
     * set.
     */
    public SingleAction<UdpReceiveCompleteArgs> getOnComplete()
    {
        return onComplete;
    }

    /**
     * Returns the action run when the receive fails; null if none was set.
     */
    public SingleAction<UdpReceiveFailureArgs> getOnFailure()
    {
        return onFailure;
    }

    /**
     * Returns the action run when the receive succeeds; null if none was set.
     */
    public SingleAction<UdpReceiveSuccessArgs> getOnSuccess()
    {
        return onSuccess;
    }

    /**
     * Returns the caller's state object, stored as given.
     */
    public Object getState()
    {
        return state;
    }

    public void setOnComplete(SingleAction<UdpReceiveCompleteArgs> value)
    {
        this.onComplete = value;
    }

    public void setOnFailure(SingleAction<UdpReceiveFailureArgs> value)
    {
        this.onFailure = value;
    }

    public void setOnSuccess(SingleAction<UdpReceiveSuccessArgs> value)
    {
        this.onSuccess = value;
    }

    public void setState(Object value)
    {
        this.state = value;
    }

    /**
     * Initializes a new instance of the {@link UdpReceiveArgs} class.
     *
     * @param state
     * The user state.
     */
    public UdpReceiveArgs(Object state)
    {
        // The callbacks start out null; only the state is set here, and it may be null.
        super();

        this.setState(state);
    }
}
