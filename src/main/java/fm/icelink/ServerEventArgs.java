/*
 * Carries one server event to handlers: the server, the remote transport address, the event type
 * and protocol, and whichever info object fits the event. All of these are set through
 * package-private setters. A handler can veto a cancellable event by calling cancel, and the
 * server code reads the outcome back through the package-private getCancelled and
 * getCancelledError.
 */
package fm.icelink;

public class ServerEventArgs
{
    //
    //  Private
    //
    private AllocateInfo _allocateInfo;
    /**
     * True only after cancel ran while the event type was one of the five cancellable ones.
     */
    private boolean _cancelled;
    /**
     * Message passed to cancel; stays null unless a cancel took effect.
     */
    private String _cancelledError;
    private ConnectInfo _connectInfo;
    private ConnectionBindInfo _connectionBindInfo;
    private CreatePermissionInfo _createPermissionInfo;
    private EventType _eventType;
    private ProtocolType _protocolType;
    private ReceiveInfo _receiveInfo;
    private RefreshInfo _refreshInfo;
    private TransportAddress _remoteAddress;
    private SendInfo _sendInfo;
    private Server _server;

    //
    //  Methods
    //

    public void cancel(String cancelledError)
    {
        // The same event type is read five times, once per comparison; each comparison uses
        // equals, or reference equality when the value is null.
        EventType itemA = getEventType();
        EventType itemB = getEventType();
        EventType itemC = getEventType();
        EventType itemD = getEventType();
        EventType itemE = getEventType();
        // Only BeforeBinding, BeforeAllocate, BeforeCreatePermission, BeforeRefresh and BeforeSend
        // can be cancelled. For any other event type, cancel leaves both fields unchanged.
        if ((itemA == null ? itemA == EventType.BeforeBinding : itemA.equals(EventType.BeforeBinding)) || (itemB == null ? itemB == EventType.BeforeAllocate : itemB.equals(EventType.BeforeAllocate)) || (itemC == null ? itemC == EventType.BeforeCreatePermission : itemC.equals(EventType.BeforeCreatePermission)) || (itemD == null ? itemD == EventType.BeforeRefresh : itemD.equals(EventType.BeforeRefresh)) || (itemE == null ? itemE == EventType.BeforeSend : itemE.equals(EventType.BeforeSend)))
        {
            setCancelled(true);
            setCancelledError(cancelledError);
        }
    }

    //
    //  Properties
    //

    public AllocateInfo getAllocateInfo()
    {
        return _allocateInfo;
    }

    /**
     * Package-private, so code outside the package can only set cancellation through cancel, not
     * read or clear it.
     */
    boolean getCancelled()
    {
        return _cancelled;
    }

    String getCancelledError()
    {
        return _cancelledError;
    }

    public ConnectInfo getConnectInfo()
    {
        return _connectInfo;
    }

    public ConnectionBindInfo getConnectionBindInfo()
    {
        return _connectionBindInfo;
    }

    public CreatePermissionInfo getCreatePermissionInfo()
    {
        return _createPermissionInfo;
    }

    public EventType getEventType()
    {
        return _eventType;
    }

    public ProtocolType getProtocolType()
    {
        return _protocolType;
    }

    public ReceiveInfo getReceiveInfo()
    {
        return _receiveInfo;
    }

    public RefreshInfo getRefreshInfo()
    {
        return _refreshInfo;
    }

    public TransportAddress getRemoteAddress()
    {
        return _remoteAddress;
    }

    public SendInfo getSendInfo()
    {
        return _sendInfo;
    }

    public Server getServer()
    {
        return _server;
    }

    //
    //  Constructors
    //

    ServerEventArgs(Server server, TransportAddress remoteAddress)
    {
        // Only the server and remote address are set here; the event type, protocol and info
        // objects are filled in afterwards through the setters.
        setServer(server);
        setRemoteAddress(remoteAddress);
    }

    void setAllocateInfo(AllocateInfo value)
    {
        _allocateInfo = value;
    }

    void setCancelled(boolean value)
    {
        _cancelled = value;
    }

    void setCancelledError(String value)
    {
        _cancelledError = value;
    }

    void setConnectInfo(ConnectInfo value)
    {
        _connectInfo = value;
    }

    void setConnectionBindInfo(ConnectionBindInfo value)
    {
        _connectionBindInfo = value;
    }

    void setCreatePermissionInfo(CreatePermissionInfo value)
    {
        _createPermissionInfo = value;
    }

    void setEventType(EventType value)
    {
        _eventType = value;
    }

    void setProtocolType(ProtocolType value)
    {
        _protocolType = value;
    }

    void setReceiveInfo(ReceiveInfo value)
    {
        _receiveInfo = value;
    }

    void setRefreshInfo(RefreshInfo value)
    {
        _refreshInfo = value;
    }

    void setRemoteAddress(TransportAddress value)
    {
        _remoteAddress = value;
    }

    void setSendInfo(SendInfo value)
    {
        _sendInfo = value;
    }

    void setServer(Server value)
    {
        _server = value;
    }
}
