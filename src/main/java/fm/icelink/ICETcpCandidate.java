/*
 * Base for TCP ICE candidates that adds a message broker, which subclasses install through the
 * protected setter and callers read back.
 */
package fm.icelink;

abstract class ICETcpCandidate extends ICECandidate
{
    private ICETcpMessageBroker _messageBroker;
    public ICETcpMessageBroker getMessageBroker() { return _messageBroker; }

    public ICETcpCandidate(String address, int port, int componentId, String foundation, int priority)
    {
        super(address, port, componentId, foundation, priority);
    }

    protected void setMessageBroker(ICETcpMessageBroker messageBroker)
    {
        _messageBroker = messageBroker;
    }
}
