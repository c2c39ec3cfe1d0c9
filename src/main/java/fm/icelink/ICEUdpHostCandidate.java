/*
 * Models a host UDP candidate bound to either a real UdpSocket or a VirtualUdpSocket, and runs an
 * ICEUdpMessageBroker over that socket. Each broker event is forwarded to a matching process
 * method, which passes it on to the handlers held by the base class. Received data and STUN
 * messages flagged as relayed are reported against the linked relayed candidate instead of this
 * one. Server-reflexive, peer-reflexive and relayed candidates are attached later through setters.
 * close() stops the broker before closing whichever socket is in use.
 */
package fm.icelink;

import fm.Action3;
import fm.Action4;
import fm.IntegerExtensions;
import fm.Log;
import fm.SingleAction;
import fm.UdpSocket;

class ICEUdpHostCandidate extends ICEUdpCandidate
{
    /**
     * Type preference passed to setPriority for host candidates; ICEUdpPeerReflexiveCandidate
     * passes 110 for its own type.
     */
    private static byte _typePreference = 126;

    /**
     * Stops the broker before closing the socket it reads from. The real socket is closed when one
     * exists; otherwise the virtual one is closed, so it must be non-null in that case.
     */
    public void close()
    {
        super.getMessageBroker().stop();

        if (getSocket() != null)
        {
            getSocket().close();
        }
        else
        {
            getVirtualSocket().close();
        }
    }

    public long getAdapterSpeed()
    {
        return _adapterSpeed;
    }
    private long _adapterSpeed;

    public int getLocalPreference()
    {
        return __localPreference;
    }

    /**
     * Holds only the value last given to setLocalPreference. Both constructors pass their
     * localPreference to the base class alone, so this reads 0 until that setter runs.
     */
    private int __localPreference;

    public String getMask()
    {
        return _mask;
    }
    private String _mask;

    public ICEUdpPeerReflexiveCandidate getPeerReflexiveCandidate()
    {
        return _peerReflexiveCandidate;
    }

    private ICEUdpPeerReflexiveCandidate _peerReflexiveCandidate;

    StreamProtocol getProtocol()
    {
        return _protocol;
    }
    private StreamProtocol _protocol;

    public ICEUdpRelayedCandidate getRelayedCandidate()
    {
        return _relayedCandidate;
    }

    private ICEUdpRelayedCandidate _relayedCandidate;

    /**
     * A host candidate reports no server address.
     */
    @Override
    public TransportAddress getServerAddress()
    {
        return null;
    }

    public ICEUdpServerReflexiveCandidate getServerReflexiveCandidate()
    {
        return _serverReflexiveCandidate;
    }

    private ICEUdpServerReflexiveCandidate _serverReflexiveCandidate;

    public UdpSocket getSocket()
    {
        return _socket;
    }
    private UdpSocket _socket;

    public VirtualUdpSocket getVirtualSocket()
    {
        return _virtualSocket;
    }
    private VirtualUdpSocket _virtualSocket;

    public ICEUdpHostCandidate(UdpSocket socket, VirtualUdpSocket virtualSocket, int componentId, String foundation, int localPreference, long adapterSpeed, String mask, StreamProtocol protocol) throws Exception
    {
        // Address and port come from the real socket when one is given and otherwise from the
        // virtual socket, so at least one of the two must be non-null.
        super((socket == null) ? virtualSocket.getLocalIPAddress() : socket.getLocalIPAddress(), (socket == null) ? virtualSocket.getLocalPort() : socket.getLocalPort(), componentId, foundation, localPreference);

        setProtocol(protocol);
        setSocket(socket);
        setVirtualSocket(virtualSocket);
        setAdapterSpeed(adapterSpeed);
        setMask(mask);

        // A host candidate is its own base candidate.
        updateFromBaseCandidate(this);

        // The broker sends and receives through the same sockets and protocol stored above.
        setMessageBroker(new ICEUdpMessageBroker(socket, virtualSocket, protocol));

        // Each handler below forwards one broker event to the matching process method; any
        // exception it throws is caught and dropped there, so none reaches the broker.
        getMessageBroker().setOnSendRequest(new SingleAction<ICESendRequestArgs>()
        {
            @Override
            public void invoke(ICESendRequestArgs args)
            {
                try
                {
                    processSendRequest(args);
                }
                catch (Exception e)
                {
                }
            }
        }
        );
        getMessageBroker().setOnSendResponse(new SingleAction<ICESendResponseArgs>()
        {
            @Override
            public void invoke(ICESendResponseArgs args)
            {
                try
                {
                    processSendResponse(args);
                }
                catch (Exception e)
                {
                }
            }
        }
        );
        getMessageBroker().setOnSendData(new Action3<byte[], TransportAddress, TransportAddress>()
        {
            @Override
            public void invoke(byte[] data, TransportAddress sourceAddress, TransportAddress destinationAddress)
            {
                try
                {
                    processSendData(data, sourceAddress, destinationAddress);
                }
                catch (Exception e)
                {
                }
            }
        }
        );
        getMessageBroker().setOnSTUNRequest(new Action4<STUNMessage, TransportAddress, Boolean, Integer>()
        {
            @Override
            public void invoke(STUNMessage message, TransportAddress address, Boolean relayed, Integer discardedCount)
            {
                try
                {
                    processSTUNRequest(message, address, relayed, discardedCount);
                }
                catch (Exception e)
                {
                }
            }
        }
        );
        getMessageBroker().setOnSTUNResponse(new Action4<STUNMessage, TransportAddress, Boolean, Integer>()
        {
            @Override
            public void invoke(STUNMessage message, TransportAddress address, Boolean relayed, Integer discardedCount)
            {
                try
                {
                    processSTUNResponse(message, address, relayed, discardedCount);
                }
                catch (Exception e)
                {
                }
            }
        }
        );
        getMessageBroker().setOnData(new Action4<byte[], TransportAddress, Boolean, Integer>()
        {
            @Override
            public void invoke(byte[] data, TransportAddress address, Boolean relayed, Integer discardedCount)
            {
                try
                {
                    processData(data, address, relayed, discardedCount);
                }
                catch (Exception e)
                {
                }
            }
        }
        );
        // Called only after every handler above has been set.
        getMessageBroker().start();
    }

    /**
     * Builds a candidate from an address and port alone: no socket, virtual socket, protocol or
     * broker is set here.
     */
    public ICEUdpHostCandidate(String ipAddress, int port, int componentId, String foundation, int localPreference)
    {
        super(ipAddress, port, componentId, foundation, localPreference);

        updateFromBaseCandidate(this);
    }

    /**
     * Discarded packets are logged at debug level here, while the STUN paths below log them as
     * warnings.
     */
    final void processData(byte[] data, TransportAddress address, boolean relayed, int discardedCount)
    {
        if (discardedCount > 0)
        {
            if (Log.getIsDebugEnabled())
            {
                Log.debugFormat("{0} packets discarded while receiving data for {1} stream.", new String[] { IntegerExtensions.toString(discardedCount), super.getSdpMediaType() });
            }
        }

        // A relayed flag reports the data against the relayed candidate set through
        // setRelayedCandidate; otherwise this host candidate is reported.
        ICEUdpCandidate candidate = (relayed ? getRelayedCandidate() : this);

        super.getOnData().invoke(data, candidate, address);
    }

    /**
     * Passes outgoing data straight to the base class's send handler with no change.
     */
    final void processSendData(byte[] data, TransportAddress sourceAddress, TransportAddress destinationAddress)
    {
        super.getOnSendData().invoke(data, sourceAddress, destinationAddress);
    }

    final void processSendRequest(ICESendRequestArgs args)
    {
        super.getOnSendRequest().invoke(args);
    }

    final void processSendResponse(ICESendResponseArgs args)
    {
        super.getOnSendResponse().invoke(args);
    }

    final void processSTUNRequest(STUNMessage message, TransportAddress address, boolean relayed, int discardedCount)
    {
        if (discardedCount > 0)
        {
            if (Log.getIsWarnEnabled())
            {
                Log.warnFormat("{0} packets discarded while receiving peer check request for {1} stream.", new String[] { IntegerExtensions.toString(discardedCount), super.getSdpMediaType() });
            }
        }

        // Same choice of candidate as in processData.
        ICEUdpCandidate candidate = (relayed ? getRelayedCandidate() : this);

        super.getOnSTUNRequest().invoke(message, candidate, address);
    }

    final void processSTUNResponse(STUNMessage message, TransportAddress address, boolean relayed, int discardedCount)
    {
        if (discardedCount > 0)
        {
            if (Log.getIsWarnEnabled())
            {
                Log.warnFormat("{0} packets discarded while receiving peer check response for {1} stream.", new String[] { IntegerExtensions.toString(discardedCount), super.getSdpMediaType() });
            }
        }

        // Same choice of candidate as in processData.
        ICEUdpCandidate candidate = (relayed ? getRelayedCandidate() : this);

        super.getOnSTUNResponse().invoke(message, candidate, address);
    }

    public void setAdapterSpeed(long adapterSpeed)
    {
        _adapterSpeed = adapterSpeed;
    }

    /**
     * Stores the value, passes it to the broker, then recomputes the priority from type preference
     * 126 and the new local preference. It relies on the broker created by the socket constructor.
     */
    public void setLocalPreference(int localPreference)
            throws Exception
    {
        __localPreference = localPreference;

        getMessageBroker().setLocalPreference(localPreference);
        super.setPriority(_typePreference, __localPreference);
    }

    public void setMask(String mask)
    {
        _mask = mask;
    }

    /**
     * Called by the ICEUdpPeerReflexiveCandidate constructor to link the peer-reflexive candidate
     * found through this host.
     */
    public void setPeerReflexiveCandidate(ICEUdpPeerReflexiveCandidate candidate)
    {
        _peerReflexiveCandidate = candidate;
    }

    private void setProtocol(StreamProtocol protocol)
    {
        _protocol = protocol;
    }

    /**
     * The candidate set here is the one reported for relayed data and STUN messages.
     */
    public void setRelayedCandidate(ICEUdpRelayedCandidate candidate)
    {
        _relayedCandidate = candidate;
    }

    public void setServerReflexiveCandidate(ICEUdpServerReflexiveCandidate candidate)
    {
        _serverReflexiveCandidate = candidate;
    }

    private void setSocket(UdpSocket socket)
    {
        _socket = socket;
    }

    private void setVirtualSocket(VirtualUdpSocket socket)
    {
        _virtualSocket = socket;
    }
}
