/*
 * Simulates a UDP socket on top of a virtual adapter. bind records a local address and port after
 * checking that the address matches the adapter's. send wraps the payload in a VirtualPacket,
 * stamps it with that local address and port, and hands it to the adapter's network. receive polls
 * the adapter for packets delivered to the local port. The async variants run these blocking calls
 * on background threads and report through the callbacks in the args, firing the complete callback
 * last. Only one receive runs at a time, guarded by _receiveActive under _receiveLock, and close
 * or the timeout timer ends it.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.Log;
import fm.ManagedThread;
import fm.SingleAction;
import fm.TimeoutTimer;
import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSendArgs;
import fm.UdpSendCompleteArgs;
import fm.UdpSendFailureArgs;
import fm.UdpSendSuccessArgs;

public class VirtualUdpSocket
{
	/**
	 * True while a receive call is polling; clearing it, from the timer or from receive's own
	 * exit, makes the polling loop stop.
	 */
	private boolean _receiveActive = false;
    private Object _receiveLock = new Object();
	private TimeoutTimer _receiveTimer;
	
	/**
	 * Throws unless ip equals the adapter's address, so a socket binds only to its own adapter;
	 * the stored port later selects which deliveries receive picks up.
	 */
	public void bind(String ip, int port) throws Exception
	{		
		// If using virtual adapter, make sure IP address is the same
		if (ip == null ? ip != _virtualAdapter.getIPAddress() : !ip.equals(_virtualAdapter.getIPAddress()))
		{
			throw new Exception("Cannot bind to IP address. Virtual adapter IP address must match.");
		}
		
		setLocalIPAddress(ip);
		setLocalPort(port);
	}
	
	public void close()
	{
		// Only sets the flag; a polling receive notices it on its next pass, within roughly 10 ms,
		// and returns null.
		__isClosed = true;
	}
	
	private VirtualAdapter _virtualAdapter;
	
	private boolean __isClosed;
	public boolean getIsClosed()
	{
		return __isClosed;
	}
	
	private String _localIPAddress;
	public String getLocalIPAddress()
	{
		return _localIPAddress;
	}
	private void setLocalIPAddress(String value)
	{
		_localIPAddress = value;
	}
	
	private int _localPort;
	public int getLocalPort()
	{
		return _localPort;
	}
	private void setLocalPort(int value)
	{
		_localPort = value;
	}
	
	/**
	 * Each raise helper does nothing when its callback is absent; otherwise it copies dynamic
	 * properties and state from the request args and attaches this socket before invoking the
	 * callback.
	 */
	private void raiseReceiveComplete(UdpReceiveArgs e)
	{
		if (e.getOnComplete() != null)
		{
			UdpReceiveCompleteArgs args = new UdpReceiveCompleteArgs();
			args.setDynamicProperties(e.getDynamicProperties());
			args.setState(e.getState());
			VirtualUdpSocketExtensions.setVirtualSocket(args, this);
			e.getOnComplete().invoke(args);
			
		}
	}
	
	private void raiseReceiveFailure(UdpReceiveArgs e, Exception exception)
	{
		if (e.getOnFailure() != null)
		{
			UdpReceiveFailureArgs args = new UdpReceiveFailureArgs();
			args.setDynamicProperties(e.getDynamicProperties());
			args.setState(e.getState());
			args.setException(exception);
			VirtualUdpSocketExtensions.setVirtualSocket(args, this);
			e.getOnFailure().invoke(args);
			
		}
	}
	
	private void raiseReceiveSuccess(UdpReceiveArgs e, byte[] buffer, String remoteIPAddress, int remotePort)
	{
		if (e.getOnSuccess() != null)
		{
			UdpReceiveSuccessArgs args = new UdpReceiveSuccessArgs();
			args.setDynamicProperties(e.getDynamicProperties());
			args.setState(e.getState());
			args.setBuffer(buffer);
			args.setRemoteIPAddress(remoteIPAddress);
			args.setRemotePort(remotePort);
			VirtualUdpSocketExtensions.setVirtualSocket(args, this);
			e.getOnSuccess().invoke(args);
			
		}
	}
	
	private void raiseSendComplete(UdpSendArgs e)
	{
		if (e.getOnComplete() != null)
		{
			UdpSendCompleteArgs args = new UdpSendCompleteArgs();
			args.setDynamicProperties(e.getDynamicProperties());
			args.setBuffer(e.getBuffer());
			args.setIPAddress(e.getIPAddress());
			args.setPort(e.getPort());
			args.setState(e.getState());
			VirtualUdpSocketExtensions.setVirtualSocket(args, this);
			e.getOnComplete().invoke(args);
			
		}
	}
	
	private void raiseSendFailure(UdpSendArgs e, Exception exception)
	{
		if (e.getOnFailure() != null)
		{
			UdpSendFailureArgs args = new UdpSendFailureArgs();
			args.setDynamicProperties(e.getDynamicProperties());
			args.setBuffer(e.getBuffer());
			args.setIPAddress(e.getIPAddress());
			args.setPort(e.getPort());
			args.setState(e.getState());
			args.setException(exception);
			VirtualUdpSocketExtensions.setVirtualSocket(args, this);
			e.getOnFailure().invoke(args);
			
		}
	}
	
	private void raiseSendSuccess(UdpSendArgs e)
	{
		if (e.getOnSuccess() != null)
		{
			UdpSendSuccessArgs args = new UdpSendSuccessArgs();
			args.setDynamicProperties(e.getDynamicProperties());
			args.setBuffer(e.getBuffer());
			args.setIPAddress(e.getIPAddress());
			args.setPort(e.getPort());
			args.setState(e.getState());
			VirtualUdpSocketExtensions.setVirtualSocket(args, this);
			e.getOnSuccess().invoke(args);
			
		}
	}
	
	/*
	* @ignore
	*/
	public VirtualPacket receive(int timeout)
	{
		VirtualPacket virtualPacket = null;
		synchronized(_receiveLock)
		{
			// A second receive while one is already polling returns null at once instead of
			// competing for the same deliveries.
			if (!_receiveActive)
			{
				_receiveActive = true;
			}
			else
			{
				return null;
			}
		}
		
		// With a timeout of 0 or less no timer is started, so the loop runs until close or
		// receiveTimeout clears the flag.
		if (timeout > 0)
		{
			_receiveTimer = new TimeoutTimer(new SingleAction<Object>() { public void invoke(Object state) {
					try
					{
						receiveTimeout(state);
					}
					catch (Exception ex)
					{
					}
				} }, null);
			try
			{
				_receiveTimer.start(timeout);
			}
			catch (Exception ex)
			{
				Log.error("Could not start virtual TCP socket receive timer.", ex);
			}
		}
		
		try
		{
			// Checks for a delivery every 10 ms; for example, a 50 ms timeout allows about five
			// checks before the timer clears the flag and null is returned.
			while (_receiveActive && !__isClosed)
			{
				VirtualPacket delivery = _virtualAdapter.getDelivery(getLocalPort());
				if (delivery != null)
				{
					return delivery;
				}
				
				ManagedThread.sleep(10);
			}
			
			return null;
		}
		finally
		{
			// Stopping the timer and clearing the flag here frees the socket for the next receive
			// on every exit path, including when a packet is returned.
			if (timeout > 0)
			{
				_receiveTimer.stop();
			}
			
			synchronized(_receiveLock)
			{
				_receiveActive = false;
			}
		}
	}
	
	public void receiveAsync(UdpReceiveArgs e)
	{
		// Each call gets its own background thread carrying e as its state; exceptions escaping
		// the callback are swallowed in this wrapper.
		ManagedThread t = new ManagedThread(new SingleAction<ManagedThread>() { public void invoke(ManagedThread obj) {
					try
					{
						receiveAsyncCallback(obj);
					}
					catch (Exception ex)
					{
					}
				} }, true);
		t.setState(e);
		t.setIsBackground(true);
		t.start();
	}
	
	/*
	* @ignore
	*/
	final void receiveAsyncCallback(ManagedThread tp)
	{
		UdpReceiveArgs e = (UdpReceiveArgs)tp.getState();
		
		try
		{
			VirtualPacket virtualPacket = receive(0);
			
			// A null packet means the loop ended without data: if the socket is closed the failure
			// says so, otherwise the flag was cleared or another receive was already active.
			if (virtualPacket == null)
			{
				if (__isClosed)
				{
					raiseReceiveFailure(e, new Exception("Socket closed."));
				}
				else
				{
					raiseReceiveFailure(e, new Exception("Receive cancelled."));
				}
				return;
			}
			
			raiseReceiveSuccess(e, virtualPacket.getPayload(), virtualPacket.getSourceIPAddress(), virtualPacket.getSourcePort());
		}
		catch (Exception ex)
		{
			raiseReceiveFailure(e, ex);
		}
		finally
		{
			// Complete fires after either the success or the failure callback.
			raiseReceiveComplete(e);
		}
	}
	
	/*
	* @ignore
	*/
	final void receiveTimeout(Object state)
	{
		synchronized(_receiveLock)
		{
			_receiveActive = false;
		}
	}
	
	public int send(byte[] buffer, String ip, int port) throws Exception
	{
		
		VirtualPacket virtualPacket = new VirtualPacket();
		virtualPacket.setSourceIPAddress(getLocalIPAddress());
		virtualPacket.setSourcePort(getLocalPort());
		virtualPacket.setPayload(buffer);
		
		_virtualAdapter.getNetwork().send(virtualPacket, ip, port);
		
		// Reports the full buffer length as the number of bytes sent.
		return ArrayExtensions.getLength(buffer);
		
	}
	
	public void sendAsync(UdpSendArgs e)
	{
		ManagedThread tp = new ManagedThread(new SingleAction<ManagedThread>() { public void invoke(ManagedThread obj) {
					try
					{
						sendAsyncCallback(obj);
					}
					catch (Exception ex)
					{
					}
				} }, true);
		tp.setState(e);
		tp.setIsBackground(true);
		tp.start();
	}
	
	/*
	* @ignore
	*/
	final void sendAsyncCallback(ManagedThread tp)
	{
		UdpSendArgs e = (UdpSendArgs)tp.getState();
		
		try
		{
			send(e.getBuffer(), e.getIPAddress(), e.getPort());
			raiseSendSuccess(e);
		}
		catch (Exception ex)
		{
			raiseSendFailure(e, ex);
		}
		finally
		{
			// As with receive, complete follows success or failure.
			raiseSendComplete(e);
		}
	}
	
	public VirtualUdpSocket(VirtualAdapter virtualAdapter)
	{
		_virtualAdapter = virtualAdapter;
	}
	
}
