package fm;

/** Represents the arguments for the websocket close method. */
public class WebSocketCloseArgs extends Dynamic
{
    /** The on complete callback. */
    private SingleAction<WebSocketCloseCompleteArgs> onComplete;

    /** The reason for closing the web socket. Corresponds to the data frame Application data. */
    private String reason;

    /** The status code explaining why the web socket is being closed. Corresponds to the data frame Status code. */
    private WebSocketStatusCode statusCode;

    /**
     * Returns the action run once the close finishes; null if none was set.
     */
    public SingleAction<WebSocketCloseCompleteArgs> getOnComplete()
    {
        return onComplete;
    }

    public String getReason()
    {
        return reason;
    }

    public WebSocketStatusCode getStatusCode()
    {
        return statusCode;
    }

    public void setOnComplete(SingleAction<WebSocketCloseCompleteArgs> value)
    {
        this.onComplete = value;
    }

    /**
     * Null is accepted here even though the constructor starts from an empty reason.
     */
    public void setReason(String value)
    {
        this.reason = value;
    }

    public void setStatusCode(WebSocketStatusCode value)
    {
        this.statusCode = value;
    }

    /** Initializes a new instance of the WebSocketCloseArgs class. */
    public WebSocketCloseArgs()
    {
        // A close with no settings sends a normal closure status and an empty reason rather than
        // null values.
        this.setStatusCode(WebSocketStatusCode.Normal);
        this.setReason(StringExtensions.empty);
    }
}
