/*
 * Runs a TURN allocation that listens for TCP connections on either a real TcpSocket or a
 * VirtualTcpSocket, choosing the real one whenever it is set. startAccepting begins a loop that
 * keeps one accept pending at a time: accept calls acceptAsync with a shared args object, and the
 * completion handler starts the next accept while the socket is open and the allocation has not
 * expired. Each accepted connection is passed, together with this allocation, to the onAccept
 * callback given at construction. The constructor builds the three handler wrappers, and the first
 * accept attaches them to the args object.
 */
package fm.icelink;

import fm.Log;
import fm.SingleAction;
import fm.TcpAcceptArgs;
import fm.TcpAcceptCompleteArgs;
import fm.TcpAcceptFailureArgs;
import fm.TcpAcceptSuccessArgs;
import fm.TcpConnectArgs;
import fm.TcpSocket;

class TURNTcpAllocation extends TURNAllocation {

    /**
     * Set once by startAccepting under _acceptingLock, so a second call does not start a second
     * accept loop.
     */
    private boolean _accepting = false;

    private Object _acceptingLock = new Object();

    private TcpSocket _socket;

    public TcpSocket getSocket() {
        return _socket;
    }

    private void setSocket(TcpSocket value) {
        _socket = value;
    }

    private VirtualTcpSocket _virtualSocket;

    public VirtualTcpSocket getVirtualSocket() {
        return _virtualSocket;
    }

    private void setVirtualSocket(VirtualTcpSocket value) {
        _virtualSocket = value;
    }

    /**
     * Built on the first accept and reused for every later acceptAsync call, so the same three
     * handlers stay attached.
     */
    private TcpAcceptArgs _acceptArgs = null;

    private SingleAction<TURNSocketAcceptedArgs> _onAccept;
    private SingleAction<TcpAcceptSuccessArgs> _acceptSuccessEvent;
    private SingleAction<TcpAcceptFailureArgs> _acceptFailureEvent;
    private SingleAction<TcpAcceptCompleteArgs> _acceptCompleteEvent;

    /**
     * Starts one asynchronous accept on the socket in use. If starting it throws, the error is
     * logged when debug logging is on, and that socket is closed.
     */
    private void accept() {
        try {
            if (_acceptArgs == null) {
                _acceptArgs = new TcpAcceptArgs(null);
                _acceptArgs.setOnSuccess(_acceptSuccessEvent);
                _acceptArgs.setOnFailure(_acceptFailureEvent);
                _acceptArgs.setOnComplete(_acceptCompleteEvent);
            }

            if (getSocket() != null) {
                getSocket().acceptAsync(_acceptArgs);
            }
            else {
                getVirtualSocket().acceptAsync(_acceptArgs);
            }
        }
        catch (Exception ex) {
            if (Log.getIsDebugEnabled())
                Log.debug(fm.StringExtensions.format("Could not accept on allocation socket. {0}",ex.getMessage()));
            if (getSocket() != null) {
                getSocket().close();
            }
            else {
                getVirtualSocket().close();
            }
        }
    }

    /**
     * Keeps the loop going: the next accept is started only while neither socket reports closed
     * and the allocation has not expired.
     */
    final void acceptComplete(TcpAcceptCompleteArgs args) {
        if (!getIsClosed() && !super.getIsExpired()) {
            doAccept();
        }
    }

    final void acceptFailure(TcpAcceptFailureArgs args) {
    }

    /**
     * Hands onAccept the accepted socket and the virtual accepted socket read through
     * TcpAcceptSuccessArgsExtensions. Any exception from the callback stops here and does not
     * reach the accept loop.
     */
    final void acceptSuccess(TcpAcceptSuccessArgs args) {
        try {
            _onAccept.invoke(new TURNSocketAcceptedArgs(this, args.getAcceptSocket(), TcpAcceptSuccessArgsExtensions.getVirtualAcceptSocket(args)));
        }
        catch (Exception ex) {
        }
    }

    /**
     * Closes the real socket if one is set, otherwise the virtual one, and ignores any exception
     * from closing.
     */
    @Override
    public void close() {
        try {
            if (getSocket() != null) {
                getSocket().close();
            }
            else {
                getVirtualSocket().close();
            }
        }
        catch (Exception ex) {
        }
    }

    public void connect(TcpConnectArgs args) {
        getSocket().connectAsync(args);
    }

    private void doAccept() {
        if (!getIsClosed()) {
            accept();
        }
    }

    /**
     * Reports closed if either socket exists and says it is closed. A null socket never counts as
     * closed.
     */
    public boolean getIsClosed() {
        boolean regSockClosed = getSocket() != null && getSocket().getIsClosed();
        boolean virtSockClosed = getVirtualSocket() != null && getVirtualSocket().getIsClosed();

        return regSockClosed || virtSockClosed;
    }

    @Override
    public String getLocalIPAddress() {
        return getSocket() != null ? getSocket().getLocalIPAddress() : getVirtualSocket().getLocalIPAddress();
    }

    @Override
    public int getLocalPort() {
        return getSocket() != null ? getSocket().getLocalPort() : getVirtualSocket().getLocalPort();
    }

    /**
     * Only the first call starts accepting. The flag is tested and set inside the lock, while
     * doAccept runs after the lock is released.
     */
    public void startAccepting() {
        synchronized (_acceptingLock) {
                if (_accepting) {
                    return;
                }

                _accepting = true;
        }

        doAccept();
    }

    public TURNTcpAllocation(byte[] transactionId, TcpSocket socket, VirtualTcpSocket virtualSocket, 
                            TransportAddress localAddress, String username, String password, int lifetimeSeconds,
                            SingleAction<TURNSocketAcceptedArgs> onAccept, SingleAction<TransportAddress> onAllocationAddressChanged)
        throws Exception {

        super(transactionId, null, localAddress, username, password, lifetimeSeconds, onAllocationAddressChanged);

        // At least one socket is required. If both are given, accept, close and the local address
        // getters use the real socket.
        if (socket == null && virtualSocket == null) {
            throw new Exception("socket cannot be null");
        }

        if (onAccept == null) {
            throw new Exception("onAccept cannot be null");
        }

        setSocket(socket);
        setVirtualSocket(virtualSocket);

        _onAccept = onAccept;

        // Each wrapper forwards to the matching method and discards any exception, so a handler
        // failure does not propagate to whatever raised the event.
        _acceptSuccessEvent = new SingleAction<TcpAcceptSuccessArgs>() {
            @Override
            public void invoke(TcpAcceptSuccessArgs args) {
                try {
                    acceptSuccess(args);
                }
                catch (Exception ex) { }
            }
        };

        _acceptFailureEvent = new SingleAction<TcpAcceptFailureArgs>() {
            @Override
            public void invoke(TcpAcceptFailureArgs args) {
                try {
                    acceptFailure(args);
                }
                catch (Exception ex) { }
            }
        };

        _acceptCompleteEvent = new SingleAction<TcpAcceptCompleteArgs>() {
            @Override
            public void invoke(TcpAcceptCompleteArgs args) {
                try {
                    acceptComplete(args);
                }
                catch (Exception ex) { }
            }
        };
    }

}
