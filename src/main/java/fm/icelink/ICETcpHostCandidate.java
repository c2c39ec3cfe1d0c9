/*
 * Represents a TCP host candidate built on either a real TcpSocket or a VirtualTcpSocket. The
 * socket constructor creates an ICETcpMessageBroker over the same socket pair and protocol. It
 * wires each of the broker's six callbacks to a process method, which forwards the event to the
 * matching handler inherited from ICECandidate. Incoming data and STUN messages that the broker
 * flags as relayed are attributed to the linked relayed candidate. All other traffic is attributed
 * to this candidate.
 */
package fm.icelink;

import fm.Action3;
import fm.SingleAction;
import fm.TcpSocket;

class ICETcpHostCandidate extends ICETcpCandidate
{
    private long _adapterSpeed;
    public long getAdapterSpeed() { return _adapterSpeed; }

    private int __localPreference;
    public int getLocalPreference() { return __localPreference; }

    private StreamProtocol _protocol;
    StreamProtocol getProtocol() { return _protocol; }

    private ICETcpRelayedCandidate _relayedCandidate;
    public ICETcpRelayedCandidate getRelayedCandidate() { return _relayedCandidate; }

    /**
     * A host candidate has no server address, so this is always null.
     */
    @Override public TransportAddress getServerAddress() { return null; }

    private TcpSocket _socket;
    public TcpSocket getSocket() { return _socket; }

    private VirtualTcpSocket _virtualSocket;
    public VirtualTcpSocket getVirtualSocket() { return _virtualSocket; }

    /**
     * Host type preference, combined with the local preference when setLocalPreference recomputes
     * the priority.
     */
    private static byte _typePreference = 126;

    /**
     * The real socket takes precedence for the address and port. If socket is null, virtualSocket
     * must be non-null, or the super call fails before any field is set.
     */
    public ICETcpHostCandidate(TcpSocket socket, VirtualTcpSocket virtualSocket, int componentId, String foundation, int priority, long adapterSpeed, StreamProtocol protocol) throws Exception
    {
        super(
            socket == null ? virtualSocket.getLocalIPAddress() : socket.getLocalIPAddress(),
            socket == null ? virtualSocket.getLocalPort() : socket.getLocalPort(),
            componentId,
            foundation,
            priority
        );
        setProtocol(protocol);
        setSocket(socket);
        setVirtualSocket(virtualSocket);
        setAdapterSpeed(adapterSpeed);
        // Passes itself as the base candidate.
        super.updateFromBaseCandidate(this);

        // Each callback below wraps its process method in a try block with an empty catch. Any
        // exception thrown by the inherited handlers is discarded and never reaches the broker.
        super.setMessageBroker(new ICETcpMessageBroker(socket, virtualSocket, protocol));
        super.getMessageBroker().setOnSendRequest(new SingleAction<ICESendRequestArgs>()
        {
            public void invoke(ICESendRequestArgs e)
            {
                try
                {
                    processSendRequest(e);
                }
                catch (Exception ex) {}
            }
        });
        super.getMessageBroker().setOnSendResponse(new SingleAction<ICESendResponseArgs>()
        {
            public void invoke(ICESendResponseArgs e)
            {
                try
                {
                    processSendResponse(e);
                }
                catch (Exception ex) {}
            }
        });
        super.getMessageBroker().setOnSendData(new Action3<byte[], TransportAddress, TransportAddress>()
        {
            public void invoke(byte[] bytes, TransportAddress localAddress, TransportAddress remoteAddress)
            {
                try
                {
                    processSendData(bytes, localAddress, remoteAddress);
                }
                catch (Exception ex) {}
            }
        });
        super.getMessageBroker().setOnSTUNRequest(new Action3<STUNMessage, TransportAddress, Boolean>()
        {
            public void invoke(STUNMessage stunMsg, TransportAddress remoteAddress, Boolean isRelayed)
            {
                try
                {
                    processSTUNRequest(stunMsg, remoteAddress, isRelayed);
                }
                catch (Exception ex) {}
            }
        });
        super.getMessageBroker().setOnSTUNResponse(new Action3<STUNMessage, TransportAddress, Boolean>()
        {
            public void invoke(STUNMessage stunMsg, TransportAddress remoteAddress, Boolean isRelayed)
            {
                try
                {
                    processSTUNResponse(stunMsg, remoteAddress, isRelayed);
                }
                catch (Exception ex) {}
            }
        });
        super.getMessageBroker().setOnData(new Action3<byte[], TransportAddress, Boolean>()
        {
            public void invoke(byte[] bytes, TransportAddress remoteAddress, Boolean isRelayed)
            {
                try
                {
                    processData(bytes, remoteAddress, isRelayed);
                }
                catch (Exception ex) {}
            }
        });
    }

    /**
     * Sets no socket, protocol or broker, so getMessageBroker returns null here. Only the socket
     * constructor creates a broker, and setLocalPreference needs one.
     */
    public ICETcpHostCandidate(String address, int port, int componentId, String foundation, int priority)
    {
        super(address, port, componentId, foundation, priority);
        super.updateFromBaseCandidate(this);
    }

    final void processData(byte[] bytes, TransportAddress remoteAddress, boolean isRelayed)
    {
        // For example, when the broker reports isRelayed true, the data is reported against the
        // relayed candidate given to setRelayedCandidate rather than this host candidate. That
        // link must be set before relayed traffic arrives, otherwise the handler receives null as
        // the candidate.
        ICETcpCandidate relatedCandidate = isRelayed ? this.getRelayedCandidate() : this;
        super.getOnData().invoke(bytes, relatedCandidate, remoteAddress);
    }

    /**
     * Send-side events pass through unchanged, with no relayed or host mapping.
     */
    final void processSendData(byte[] bytes, TransportAddress localAddress, TransportAddress remoteAddress)
    {
        super.getOnSendData().invoke(bytes, localAddress, remoteAddress);
    }

    final void processSendRequest(ICESendRequestArgs e)
    {
        super.getOnSendRequest().invoke(e);
    }

    final void processSendResponse(ICESendResponseArgs e)
    {
        super.getOnSendResponse().invoke(e);
    }

    final void processSTUNRequest(STUNMessage stunMsg, TransportAddress remoteAddress, boolean isRelayed)
    {
        ICETcpCandidate relatedCandidate = isRelayed ? this.getRelayedCandidate() : this;
        super.getOnSTUNRequest().invoke(stunMsg, relatedCandidate, remoteAddress);
    }

    final void processSTUNResponse(STUNMessage stunMsg, TransportAddress remoteAddress, boolean isRelayed)
    {
        ICETcpCandidate relatedCandidate = isRelayed ? this.getRelayedCandidate() : this;
        super.getOnSTUNResponse().invoke(stunMsg, relatedCandidate, remoteAddress);
    }

    public void setAdapterSpeed(long adapterSpeed)
    {
        _adapterSpeed = adapterSpeed;
    }

    /**
     * Stores the value first, then pushes it to the broker, then recomputes this candidate's
     * priority from type preference 126 and the new local preference.
     */
    public void setLocalPreference(int localPreference) throws Exception
    {
        __localPreference = localPreference;
        super.getMessageBroker().setLocalPreference(localPreference);
        super.setPriority(_typePreference, __localPreference);
    }

    private void setProtocol(StreamProtocol protocol)
    {
        _protocol = protocol;
    }

    /**
     * Links the relayed candidate that processData, processSTUNRequest and processSTUNResponse use
     * when the broker flags traffic as relayed.
     */
    public void setRelayedCandidate(ICETcpRelayedCandidate relayedCandidate)
    {
        _relayedCandidate = relayedCandidate;
    }

    private void setSocket(TcpSocket socket)
    {
        _socket = socket;
    }

    private void setVirtualSocket(VirtualTcpSocket virtualSocket)
    {
        _virtualSocket = virtualSocket;
    }
}
