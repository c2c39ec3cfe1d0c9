/*
 * Pairs an outgoing Message with the callback that will receive its ResponseArgs, so that a reply
 * can be routed to the right handler; both fields stay null until set.
 */
package fm.websync;

import fm.Dynamic;
import fm.SingleAction;

class PendingRequest extends Dynamic
{
    private SingleAction<ResponseArgs> responseHandler;
    public SingleAction<ResponseArgs> getResponseHandler()
    {
        return this.responseHandler;
    }
    private Message message;
    public Message getMessage()
    {
        return this.message;
    }

    public void setResponseHandler(SingleAction<ResponseArgs> value)
    {
        this.responseHandler = value;
    }

    public void setMessage(Message value)
    {
        this.message = value;
    }

}
