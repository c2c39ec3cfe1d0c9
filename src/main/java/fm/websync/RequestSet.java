/*
 * Holds pending requests in two views, an ordered array and a map by string key, plus a closed
 * flag. Each setter stores the given reference without copying, and nothing here keeps the array
 * and the map in step.
 */
package fm.websync;

import java.util.HashMap;

class RequestSet
{
    private boolean closed;
    public boolean isClosed()
    {
        return this.closed;
    }
    private HashMap<String, PendingRequest> requestsByKey;
    public HashMap<String, PendingRequest> getRequestsByKey()
    {
        return this.requestsByKey;
    }
    private PendingRequest[] requests;
    public PendingRequest[] getRequests()
    {
        return this.requests;
    }

    public void setClosed(boolean value)
    {
        this.closed = value;
    }

    public void setRequestsByKey(HashMap<String, PendingRequest> value)
    {
        this.requestsByKey = value;
    }

    public void setRequests(PendingRequest[] value)
    {
        this.requests = value;
    }

}
