/*
 * Moves ICE/STUN traffic over either a real UDP socket or a virtual one, using the real socket
 * whenever both are given. Outgoing STUN requests go into a transaction table keyed by the Base64
 * form of their transaction ID. A background thread, created by start(), sends due entries with
 * exponential back-off, expires entries that exceed their attempt limit, and sleeps on a condition
 * that sendRequest and stop pulse. startListening drives a receive loop whose handler unwraps TURN
 * data indications, matches STUN replies against the table, and routes everything else to the data
 * or STUN-request callbacks. Those callbacks are invoked without null checks, so they must be set
 * before traffic flows.
 */
package fm.icelink;

import fm.Action3;
import fm.Action4;
import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.BooleanHolder;
import fm.Convert;
import fm.DateExtensions;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.ManagedCondition;
import fm.ManagedThread;
import fm.MathAssistant;
import fm.SingleAction;
import fm.StringExtensions;
import fm.TimeSpan;
import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSendArgs;
import fm.UdpSendFailureArgs;
import fm.UdpSendSuccessArgs;
import fm.UdpSocket;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

class ICEUdpMessageBroker extends ICEMessageBroker
{
	/**
	 * Base retransmission delay in milliseconds, multiplied by 2^attempt. For example, attempt 1
	 * waits 200 ms and attempt 3 waits 800 ms.
	 */
	private static int _retransmissionTimeout = 100;

	/**
	 * Read without a lock by the transaction loop and by sendRequest, and written under
	 * _threadLock by start and stop. Volatile makes the loop see stop() promptly.
	 */
	private volatile boolean __active;

	/**
	 * Receives non-STUN payloads with the sender address, whether the payload came out of a TURN
	 * data indication, and the socket's discarded-packet count.
	 */
	private Action4<byte[], TransportAddress, Boolean, Integer> _onData;

	/**
	 * Called after each successful sendData with the bytes actually sent (wrapped when relayed),
	 * their final destination and the relay argument.
	 */
	private Action3<byte[], TransportAddress, TransportAddress> _onSendData;

	/**
	 * Called each time one attempt of a request's datagram is sent successfully, not when the
	 * transaction finishes.
	 */
	private SingleAction<ICESendRequestArgs> _onSendRequest;

	private SingleAction<ICESendResponseArgs> _onSendResponse;

	/**
	 * Receives unmatched incoming binding requests.
	 */
	private Action4<STUNMessage, TransportAddress, Boolean, Integer> _onSTUNRequest;

	/**
	 * Receives binding responses that matched a pending transaction, before its success handlers
	 * run.
	 */
	private Action4<STUNMessage, TransportAddress, Boolean, Integer> _onSTUNResponse;

	private StreamProtocol _protocol;

	private UdpSocket _socket;

	private VirtualUdpSocket _virtualSocket;

	/**
	 * Pending requests keyed by the Base64 transaction ID. An entry leaves only on a matching
	 * response, a timeout, a send failure or a closed socket. Guard every access with
	 * _activeTransactionsLock.
	 */
	private HashMap<String, ICESendRequestArgs> _activeTransactions = new HashMap<String, ICESendRequestArgs>();

	private Object _activeTransactionsLock = new Object();

	/**
	 * The transaction loop halts on this condition. sendRequest and stop pulse it so new work or
	 * shutdown is noticed before the computed wait ends.
	 */
	private ManagedCondition _threadLock = new ManagedCondition();

	/**
	 * Runs on the loop thread for one attempt of a due request. A before-send handler that cancels
	 * skips only this attempt: the entry stays in the table and will be retried or timed out
	 * later. A closed socket throws, and the loop then removes the entry and reports failure.
	 */
	private void dispatchStunRequest(ICESendRequestArgs requestArgs) throws Exception
	{
		if (raiseSendRequestBeforeSend(requestArgs))
		{
			if (getIsClosed())
			{
				throw new Exception("Socket closed.");
			}

			byte[] buffer = requestArgs.getRequest().getBytes();
			TransportAddress address = requestArgs.getAddress();

			Holder<byte[]> bufferH = new Holder<byte[]>(buffer);
			Holder<TransportAddress> addressH = new Holder<TransportAddress>(address);

			// With a TURN relay, this replaces the payload with a send indication and the
			// destination with the relay address.
			preProcess(buffer, address, requestArgs.getTurnRelay(),
				bufferH, addressH);

			buffer = bufferH.getValue();
			address = addressH.getValue();

			// The virtual socket is used only when no real socket was given. Both branches route
			// completion through sendRequestSuccess and sendRequestFailure, with the request args
			// as state.
			if (this.getSocket() != null)
			{
				UdpSendArgs sa = new UdpSendArgs(buffer,
					address.getIPAddress(),
					address.getPort(),
					requestArgs);
				sa.setOnSuccess(new SingleAction<UdpSendSuccessArgs>()
				{
					public void invoke(UdpSendSuccessArgs e)
					{
						try
						{
							sendRequestSuccess(e);
						}
						catch (Exception ex) {}
					}
				});
				sa.setOnFailure(new SingleAction<UdpSendFailureArgs>()
				{
					public void invoke(UdpSendFailureArgs e)
					{
						try
						{
							sendRequestFailure(e);
						}
						catch (Exception ex) {}
					}
				});
				this.getSocket().sendAsync(sa);
			}
			else
			{
				UdpSendArgs sa = new UdpSendArgs(buffer,
					address.getIPAddress(), address.getPort(),
					requestArgs);
				sa.setOnSuccess(new SingleAction<UdpSendSuccessArgs>()
				{
					public void invoke(UdpSendSuccessArgs e)
					{
						try
						{
							sendRequestSuccess(e);
						}
						catch (Exception ex) {}
					}
				});
				sa.setOnFailure(new SingleAction<UdpSendFailureArgs>()
				{
					public void invoke(UdpSendFailureArgs e)
					{
						try
						{
							sendRequestFailure(e);
						}
						catch (Exception ex) {}
					}
				});
				this.getVirtualSocket().sendAsync(sa);
			}
		}
	}

	/**
	 * Keeps calling listen on the calling thread until the socket closes or listen asks to stop.
	 * On the virtual-socket path, listen stops after arming one receive, and the completion
	 * handler re-enters this method.
	 */
	private void doListen()
	{
		boolean continueListening = true;

		while (!getIsClosed())
		{
			continueListening = listen();
			if (!continueListening)
			{
				break;
			}
		}

		// Once the socket is closed, pending transactions are dropped here without their failure
		// or complete handlers being raised.
		if (getIsClosed())
		{
			synchronized (_activeTransactionsLock)
			{
				_activeTransactions.clear();
			}
		}
	}

	/**
	 * Milliseconds since the Unix epoch, computed from the tick difference between UTC now and the
	 * date built for 1970-01-01. Every earliest-time-to-send value and loop wait uses this clock.
	 */
	private long getCurrentTimestampInMilliSeconds()
	{
		Date epoch = DateExtensions.createDate(1970, 1, 1, 0, 0, 0);
		long currentTimestampTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
		long epochTicks = DateExtensions.getTicks(epoch);
		TimeSpan timeSpan = new TimeSpan(currentTimestampTicks - epochTicks);
		return (long)timeSpan.getTotalMilliseconds();
	}

	/**
	 * True when whichever socket is present has closed. The constructor guarantees at least one
	 * socket exists.
	 */
	public boolean getIsClosed()
	{
		return (getSocket() != null && getSocket().getIsClosed()) ||
			(getVirtualSocket() != null && getVirtualSocket().getIsClosed());
	}

	Action4<byte[], TransportAddress, Boolean, Integer> getOnData()
	{
		return _onData;
	}

	Action3<byte[], TransportAddress, TransportAddress> getOnSendData()
	{
		return _onSendData;
	}

	SingleAction<ICESendRequestArgs> getOnSendRequest()
	{
		return _onSendRequest;
	}

	SingleAction<ICESendResponseArgs> getOnSendResponse()
	{
		return _onSendResponse;
	}

	Action4<STUNMessage, TransportAddress, Boolean, Integer> getOnSTUNRequest()
	{
		return _onSTUNRequest;
	}

	Action4<STUNMessage, TransportAddress, Boolean, Integer> getOnSTUNResponse()
	{
		return _onSTUNResponse;
	}

	StreamProtocol getProtocol()
	{
		return _protocol;
	}

	public UdpSocket getSocket()
	{
		return _socket;
	}

	public VirtualUdpSocket getVirtualSocket()
	{
		return _virtualSocket;
	}

	/**
	 * Requires at least one socket. The three receive handlers are built once so the single shared
	 * UdpReceiveArgs can be reused for every receive. Exceptions thrown by the handlers are
	 * swallowed.
	 */
	public ICEUdpMessageBroker(UdpSocket socket, VirtualUdpSocket virtualSocket, StreamProtocol protocol)
		throws Exception
	{
		if (socket == null && virtualSocket == null)
		{
			throw new Exception("socket cannot be null.");
		}

		setProtocol(protocol);
		setSocket(socket);
		setVirtualSocket(virtualSocket);

		_listenReceiveSuccessEvent =  new SingleAction<UdpReceiveSuccessArgs>()
		{
			public void invoke(UdpReceiveSuccessArgs e)
			{
				try
				{
					listenReceiveSuccess(e);
				}
				catch (Exception ex) {}
			}
		};
		_listenReceiveFailureEvent =  new SingleAction<UdpReceiveFailureArgs>()
		{
			public void invoke(UdpReceiveFailureArgs e)
			{
				try
				{
					listenReceiveFailure(e);
				}
				catch (Exception ex) {}
			}
		};
		_listenReceiveCompleteEvent =  new SingleAction<UdpReceiveCompleteArgs>()
		{
			public void invoke(UdpReceiveCompleteArgs e)
			{
				try
				{
					listenReceiveComplete(e);
				}
				catch (Exception ex) {}
			}
		};
    }

	/**
	 * Arms one receive and reports whether doListen should loop again. The shared receive args are
	 * created lazily on the first call. Any exception is logged and closes the socket in use,
	 * which also ends the listening loop.
	 */
	private boolean listen()
	{
		boolean tryListenResult;

		try
		{
			if (_listenArgs == null)
			{
				UdpReceiveArgs recvArgs = new UdpReceiveArgs(null);
				recvArgs.setOnSuccess(_listenReceiveSuccessEvent);
				recvArgs.setOnFailure(_listenReceiveFailureEvent);
				recvArgs.setOnComplete(_listenReceiveCompleteEvent);
				_listenArgs = recvArgs;
			}
			if (getSocket() != null)
			{
				Holder<UdpReceiveSuccessArgs> successHolder = new Holder<UdpReceiveSuccessArgs>(null);
				Holder<UdpReceiveFailureArgs> failureHolder = new Holder<UdpReceiveFailureArgs>(null);
				Holder<UdpReceiveCompleteArgs> completeHolder = new Holder<UdpReceiveCompleteArgs>(null);
				// The real socket reports a result synchronously through the holders. A false
				// return stops the loop. Otherwise the success handler runs inline, or the (empty)
				// failure handler runs with whatever failure args were filled.
				tryListenResult = getSocket().receiveAsync(_listenArgs, successHolder, failureHolder, completeHolder);

				UdpReceiveSuccessArgs successArgs = successHolder.getValue();
				UdpReceiveFailureArgs failureArgs = failureHolder.getValue();
				UdpReceiveCompleteArgs completeArgs = completeHolder.getValue();

				if (!tryListenResult)
				{
					return false;
				}

				if (successArgs != null)
				{
					_listenReceiveSuccessEvent.invoke(successArgs);
				}
				else
				{
					_listenReceiveFailureEvent.invoke(failureArgs);
				}
			}
			else
			{
				// The virtual socket delivers results through the callbacks on _listenArgs, so
				// returning false ends this pass. listenReceiveComplete restarts listening.
				getVirtualSocket().receiveAsync(_listenArgs);
				return false;
			}
		}
		catch (Exception ex)
		{
			if (Log.getIsDebugEnabled())
			{
				Log.debug(StringExtensions.format("Could not receive on socket. {0}", ex.getMessage()));
			}
			if (getSocket() != null)
			{
				getSocket().close();
			}
			else
			{
				getVirtualSocket().close();
			}
			return false;
		}
		return true;
	}

	/**
	 * Restarts the receive loop after each asynchronous receive completes.
	 */
	final void listenReceiveComplete(UdpReceiveCompleteArgs e)
	{
		doListen();
	}

	/**
	 * Receive failures are ignored; listening continues through the complete handler or the loop.
	 */
	final void listenReceiveFailure(UdpReceiveFailureArgs e)
	{
	}

	/**
	 * Routes each datagram in this order: postProcess unwraps any TURN data indication; non-STUN
	 * payloads go to onData; STUN messages are matched against the transaction table by ID.
	 * Unmatched messages other than binding requests are dropped.
	 */
	final void listenReceiveSuccess(UdpReceiveSuccessArgs e)
	{
		byte[] buffer = e.getBuffer();
		TransportAddress address = new TransportAddress(e.getRemoteIPAddress(), e.getRemotePort());
		Holder<byte[]> bufferH = new Holder<byte[]>(buffer);
		Holder<TransportAddress> addressH = new Holder<TransportAddress>(address);
		BooleanHolder indicationH = new BooleanHolder(false);

		STUNMessage receivedStun = postProcess(buffer, address, bufferH, addressH, indicationH);

		buffer = bufferH.getValue();
		address = addressH.getValue();

		boolean isIndication = indicationH.getValue();

		// Data.
		if (receivedStun == null)
		{
			getOnData().invoke(buffer, address, isIndication, e.getDiscardedPacketCount());
		}
		// STUN request/response.
		else
		{
			// Must use the same Base64 key format that sendRequest and the loop use.
			String transactionId = Convert.toBase64String(receivedStun.getTransactionId());
			ICESendRequestArgs bsra = null;
			// The lookup and removal happen under one lock, so a duplicated response matches only
			// once. The copy is then treated as unmatched and dropped.
			synchronized (_activeTransactionsLock)
			{
				Holder<ICESendRequestArgs> h = new Holder<ICESendRequestArgs>(null);
				if (HashMapExtensions.tryGetValue(_activeTransactions, transactionId, h))
				{
					bsra = h.getValue();
					// Dequeue this request and remove this item from the list of
					// pending requests.
					HashMapExtensions.remove(_activeTransactions, transactionId);
				}
			}
			// This is a new request.
			if (bsra == null)
			{
				if (receivedStun instanceof STUNBindingRequest)
				{
					getOnSTUNRequest().invoke(receivedStun, address, isIndication, e.getDiscardedPacketCount());
				}
			}
			else
			{
				// onSTUNResponse fires only for binding responses. Success and complete are raised
				// for any matched message, and validateResponse may turn success into failure.
				if (receivedStun instanceof STUNBindingResponse)
				{
					getOnSTUNResponse().invoke(receivedStun, address, isIndication, e.getDiscardedPacketCount());
				}
				raiseSendRequestSuccess(bsra, receivedStun, address, e.getDiscardedPacketCount());
				raiseSendRequestComplete(bsra);
			}
		}
	}

	/**
	 * Parses the datagram as STUN. A send indication's payload and XOR peer address replace the
	 * outputs, and the indication flag is set. The returned message is the parsed payload, or null
	 * when the payload is not STUN.
	 */
	private STUNMessage postProcess(byte[] buffer, TransportAddress address,
		Holder<byte[]> bufferH, Holder<TransportAddress> addressH, BooleanHolder indicationH)
	{
		STUNMessage receivedStun = null;

		try
		{
			receivedStun = STUNMessage.parseBytes(buffer);

			if (receivedStun instanceof STUNDataIndication)
			{
				STUNDataIndication receivedIndication = (STUNDataIndication)receivedStun;

				STUNDataAttribute dataAttr = receivedIndication.getData();
				STUNXorPeerAddressAttribute addressAttr = receivedIndication.getXorPeerAddress();

				bufferH.setValue(dataAttr.getData());
				addressH.setValue(new TransportAddress(addressAttr.getIPAddress(), addressAttr.getPort()));
				indicationH.setValue(true);

				// If the inner payload is not STUN, this returns null, so relayed plain data is
				// reported with the peer's address and the indication flag.
				return STUNMessage.parseBytes(bufferH.getValue());
			}
		}
		catch (Exception ex)
		{
			// Not STUN. Just pass it through.
		}

		bufferH.setValue(buffer);
		addressH.setValue(address);
		indicationH.setValue(false);

		return receivedStun;
	}

	/**
	 * Either passes the buffer and address through unchanged, or wraps the buffer in a TURN send
	 * indication aimed at the relay. The indication's XOR-peer-address attribute carries the real
	 * destination and is encoded with the indication's own transaction ID.
	 */
	private void preProcess(byte[] inputBuffer, TransportAddress inputAddress, TransportAddress turnRelay,
		Holder<byte[]> outputBufferH, Holder<TransportAddress> outputAddressH)
		throws Exception
	{
		byte[] newBuffer = null;
		TransportAddress newAddress = null;

		// If turn relay specified, send as TURN indication.
		if (turnRelay != null)
		{
			STUNSendIndication indication = new STUNSendIndication();
			indication.setXorPeerAddress(new STUNXorPeerAddressAttribute(inputAddress.getIPAddress(),
				inputAddress.getPort(), indication.getTransactionId()));
			indication.setData(new STUNDataAttribute(inputBuffer));

			newBuffer = indication.getBytes();
			newAddress = turnRelay;
		}
		else
		{
			newBuffer = inputBuffer;
			newAddress = inputAddress;
		}

		outputBufferH.setValue(newBuffer);
		outputAddressH.setValue(newAddress);
	}

	/**
	 * Returns true when no before-send handler exists. Otherwise the handler receives a snapshot
	 * of the request args with cancel cleared, and setting cancel skips this attempt only.
	 */
	private boolean raiseSendRequestBeforeSend(ICESendRequestArgs e)
	{
		boolean continueSend = true;

		if (e.getOnBeforeSend() != null)
		{
			ICESendRequestBeforeSendArgs ea = new ICESendRequestBeforeSendArgs();
			ea.setMessageBroker(this);

			ea.setRequest(e.getRequest());
			ea.setAddress(e.getAddress());
			ea.setAttempt(e.getAttempt());
			ea.setTurnRelay(e.getTurnRelay());
			ea.setDynamicProperties(e.getDynamicProperties());

			ea.setCancel(false);

			e.getOnBeforeSend().invoke(ea);

			if (ea.getCancel())
			{
				continueSend = false;
			}
		}

		return continueSend;
	}

	/**
	 * Builds completion args from the request args, including the attempt and max-attempt counts.
	 * Each terminal path calls this after success or failure.
	 */
	private void raiseSendRequestComplete(ICESendRequestArgs e)
	{
		if (e.getOnComplete() != null)
		{
			ICESendRequestCompleteArgs ea = new ICESendRequestCompleteArgs();
			ea.setMessageBroker(this);

			ea.setRequest(e.getRequest());
			ea.setAddress(e.getAddress());
			ea.setAttempt(e.getAttempt());
			ea.setMaxAttempts(e.getMaxAttempts());
			ea.setTurnRelay(e.getTurnRelay());
			ea.setDynamicProperties(e.getDynamicProperties());

			e.getOnComplete().invoke(ea);
		}
	}

	/**
	 * Stopped is reported as false on every failure raised here, timeouts included.
	 */
	private void raiseSendRequestFailure(ICESendRequestArgs e, Exception reason)
	{
		if (e.getOnFailure() != null)
		{
			ICESendRequestFailureArgs ea = new ICESendRequestFailureArgs();
			ea.setMessageBroker(this);

			ea.setRequest(e.getRequest());
			ea.setAddress(e.getAddress());
			ea.setAttempt(e.getAttempt());
			ea.setMaxAttempts(e.getMaxAttempts());
			ea.setTurnRelay(e.getTurnRelay());
			ea.setDynamicProperties(e.getDynamicProperties());

			ea.setException(reason);
			ea.setStopped(false);

			e.getOnFailure().invoke(ea);
		}
	}

	/**
	 * Validates the response before reporting. An invalid type, a mismatched ID or an error
	 * response is reported through raiseSendRequestFailure instead of success.
	 */
	private void raiseSendRequestSuccess(ICESendRequestArgs e,
		STUNMessage response, TransportAddress remoteAddress,
		int discardedPacketCount)
	{
		Exception ex = validateResponse(e, response, remoteAddress);
		if (ex == null)
		{
			if (e.getOnSuccess() != null)
			{
				ICESendRequestSuccessArgs ea = new ICESendRequestSuccessArgs();
				ea.setMessageBroker(this);

				ea.setRequest(e.getRequest());
				ea.setAddress(e.getAddress());
				ea.setAttempt(e.getAttempt());
				ea.setMaxAttempts(e.getMaxAttempts());
				ea.setTurnRelay(e.getTurnRelay());
				ea.setDynamicProperties(e.getDynamicProperties());

				ea.setResponse(response);
				ea.setRemoteAddress(remoteAddress);
				ea.setDiscardedPacketCount(discardedPacketCount);

				e.getOnSuccess().invoke(ea);
			}
		}
		else
		{
			raiseSendRequestFailure(e, ex);
		}
	}

	/**
	 * The response-side event args carry no message broker, unlike the request-side ones.
	 */
	private void raiseSendResponseComplete(ICESendResponseArgs e)
	{
		if (e.getOnComplete() != null)
		{
			ICESendResponseCompleteArgs ea = new ICESendResponseCompleteArgs();

			ea.setResponse(e.getResponse());
			ea.setAddress(e.getAddress());
			ea.setTurnRelay(e.getTurnRelay());
			ea.setDynamicProperties(e.getDynamicProperties());

			e.getOnComplete().invoke(ea);
		}
	}

	private void raiseSendResponseFailure(ICESendResponseArgs e, Exception reason)
	{
		if (e.getOnFailure() != null)
		{
			ICESendResponseFailureArgs ea = new ICESendResponseFailureArgs();

			ea.setResponse(e.getResponse());
			ea.setAddress(e.getAddress());
			ea.setTurnRelay(e.getTurnRelay());
			ea.setDynamicProperties(e.getDynamicProperties());

			ea.setException(reason);

			e.getOnFailure().invoke(ea);
		}
	}

	private void raiseSendResponseSuccess(ICESendResponseArgs e)
	{
		if (e.getOnSuccess() != null)
		{
			ICESendResponseSuccessArgs ea = new ICESendResponseSuccessArgs();

			ea.setResponse(e.getResponse());
			ea.setAddress(e.getAddress());
			ea.setTurnRelay(e.getTurnRelay());
			ea.setDynamicProperties(e.getDynamicProperties());

			e.getOnSuccess().invoke(ea);
		}
	}

	/**
	* Send data.
	* @return Number of bytes sent, or -1 if the socket is closed or sending failed.
	*/
	public int sendData(byte[] buffer, TransportAddress address, TransportAddress turnRelay)
		throws Exception
	{
		if (buffer == null)
		{
			throw new Exception("buffer cannot be null.");
		}
		if (address == null)
		{
			throw new Exception("address cannot be null.");
		}

		int returnValue = -1;

		if (getIsClosed())
		{
			return -1;
		}

		// Any exception here, including one thrown by preProcess or the onSendData handler, closes
		// the socket in use and yields -1. Later sends then return -1 at the closed check.
		try
		{
			byte[] newBuffer = null;
            Holder<byte[]> bufferH = new Holder<byte[]>(buffer);
            Holder<TransportAddress> addressH = new Holder<TransportAddress>(address);
			preProcess(buffer, address, turnRelay,
                bufferH, addressH);
            newBuffer = bufferH.getValue();
            address = addressH.getValue();

			if (getSocket() != null)
			{
				returnValue = getSocket().send(newBuffer, address.getIPAddress(), address.getPort());
			}
			else
			{
				returnValue = getVirtualSocket().send(newBuffer, address.getIPAddress(), address.getPort());
			}
			// Receives the bytes actually written, which are the wrapped indication when a relay
			// was given.
			getOnSendData().invoke(newBuffer, address, turnRelay);
		}
		catch (Exception ex)
		{
			if (Log.getIsDebugEnabled())
			{
				Log.debug("Could not send on socket.", ex);
			}

			if (getSocket() != null)
			{
				getSocket().close();
			}
			else
			{
				getVirtualSocket().close();
			}

			return -1;
		}

		return returnValue;
	}

	/**
	 * Queues a request for the loop thread; the datagram is not sent here. While the broker is
	 * inactive, failure and complete are raised at once instead.
	 */
	public void sendRequest(ICESendRequestArgs e)
		throws Exception
	{
		if (e == null)
		{
			throw new Exception("sendRequestArgs cannot be null.");
		}

		if (!__active)
		{
			raiseSendRequestFailure(e, new Exception("Message broker has stopped."));
			raiseSendRequestComplete(e);
			return;
		}

		String transactionId = Convert.toBase64String(e.getRequest().getTransactionId());
		long currentTimestamp = getCurrentTimestampInMilliSeconds();

		// Setting the earliest time to now makes the next loop pass treat the request as due.
		e.setEarliestTimeToSend(currentTimestamp);

		synchronized (_activeTransactionsLock)
		{
			// If a transaction is already open for this ID, it is replaced by this one.
			HashMapExtensions.getItem(_activeTransactions).put(transactionId, e);
		}

		// The pulse wakes a loop that may be halted indefinitely or waiting out a long back-off.
		synchronized (_threadLock)
		{
			_threadLock.pulse();
		}
	}

	/**
	 * Removal returns whether the entry was still pending. Failure and complete are raised only
	 * then, so a transaction already answered or timed out is not reported twice. On a closed
	 * socket, the reported cause is replaced with a socket-closed exception.
	 */
	final void sendRequestFailure(UdpSendFailureArgs e)
	{
		ICESendRequestArgs sendRequestArgs = (ICESendRequestArgs)e.getState();
		Exception exception = e.getException();

		if (getIsClosed())
		{
			exception = new Exception("Socket closed.");
		}

		String transactionId = Convert.toBase64String(sendRequestArgs.getRequest().getTransactionId());

		boolean shouldFail = false;

		synchronized (_activeTransactionsLock)
		{
			shouldFail = HashMapExtensions.remove(_activeTransactions, transactionId);
		}

		if (shouldFail)
		{
			raiseSendRequestFailure(sendRequestArgs,
				new Exception(StringExtensions.format("Could not send request. {0}", exception.getMessage()), exception));
			raiseSendRequestComplete(sendRequestArgs);
		}
	}

	/**
	 * Only records that one attempt went out. The transaction stays pending until a response, a
	 * timeout or a failure.
	 */
	final void sendRequestSuccess(UdpSendSuccessArgs e)
	{
		ICESendRequestArgs sendRequestArgs = (ICESendRequestArgs)e.getState();

		getOnSendRequest().invoke(sendRequestArgs);
	}

	/**
	 * Sends a response once, with no retransmission or table entry. Only a null argument throws.
	 * Errors while encoding, wrapping or starting the send are reported as failure plus complete.
	 */
	public void sendResponse(ICESendResponseArgs e)
		throws Exception
	{
		if (e == null)
		{
			throw new Exception("sendResponseArgs cannot be null.");
		}

		try
		{
			if (getIsClosed())
			{
				throw new Exception("Socket closed.");
			}

			byte[] buffer = e.getResponse().getBytes();
			TransportAddress address = e.getAddress();

			Holder<byte[]> bufferH = new Holder<byte[]>(buffer);
			Holder<TransportAddress> addressH = new Holder<TransportAddress>(address);

			preProcess(buffer, address, e.getTurnRelay(),
				bufferH, addressH);

			buffer = bufferH.getValue();
			address = addressH.getValue();

			if (getSocket() != null)
			{
				UdpSendArgs sendArgs = new UdpSendArgs(buffer,
					address.getIPAddress(),
					address.getPort(),
					e);
				sendArgs.setOnSuccess(new SingleAction<UdpSendSuccessArgs>()
				{
					public void invoke(UdpSendSuccessArgs  udpE)
					{
						try
						{
							sendResponseSuccess(udpE);
						}
						catch (Exception ex) {}
					}
				});
				sendArgs.setOnFailure(new SingleAction<UdpSendFailureArgs>()
				{
					public void invoke(UdpSendFailureArgs udpE)
					{
						try
						{
							sendResponseFailure(udpE);
						}
						catch (Exception ex) {}
					}
				});
				getSocket().sendAsync(sendArgs);
			}
			else
			{
				UdpSendArgs sendArgs = new UdpSendArgs(buffer,
					address.getIPAddress(),
					address.getPort(),
					e);
				sendArgs.setOnSuccess(new SingleAction<UdpSendSuccessArgs>()
				{
					public void invoke(UdpSendSuccessArgs  udpE)
					{
						try
						{
							sendResponseSuccess(udpE);
						}
						catch (Exception ex) {}
					}
				});
				sendArgs.setOnFailure(new SingleAction<UdpSendFailureArgs>()
				{
					public void invoke(UdpSendFailureArgs udpE)
					{
						try
						{
							sendResponseFailure(udpE);
						}
						catch (Exception ex) {}
					}
				});
				getVirtualSocket().sendAsync(sendArgs);
			}
		}
		catch (Exception ex)
		{
			raiseSendResponseFailure(e,
				new Exception(StringExtensions.format("Could not send response. {0}", ex.getMessage()), ex));
			raiseSendResponseComplete(e);
		}
	}

	/**
	 * Failure then complete, with a socket-closed cause substituted when the socket has closed.
	 */
	final void sendResponseFailure(UdpSendFailureArgs e)
	{
		ICESendResponseArgs sendResponseArgs = (ICESendResponseArgs)e.getState();
		Exception exception = e.getException();

		if (getIsClosed())
		{
			exception = new Exception("Socket closed.");
		}

		raiseSendResponseFailure(sendResponseArgs,
			new Exception(StringExtensions.format("Could not end sending response. {0}", exception.getMessage()), exception));
		raiseSendResponseComplete(sendResponseArgs);
	}

	/**
	 * Order is onSendResponse, then the success handler, then the complete handler.
	 */
	final void sendResponseSuccess(UdpSendSuccessArgs e)
	{
		ICESendResponseArgs sendResponseArgs = (ICESendResponseArgs)e.getState();

		getOnSendResponse().invoke(sendResponseArgs);
		raiseSendResponseSuccess(sendResponseArgs);
		raiseSendResponseComplete(sendResponseArgs);
	}

	void setOnData(Action4<byte[], TransportAddress, Boolean, Integer> value)
	{
		_onData = value;
	}

	void setOnSendData(Action3<byte[], TransportAddress, TransportAddress> value)
	{
		_onSendData = value;
	}

	void setOnSendRequest(SingleAction<ICESendRequestArgs> value)
	{
		_onSendRequest = value;
	}

	void setOnSendResponse(SingleAction<ICESendResponseArgs> value)
	{
		_onSendResponse = value;
	}

	void setOnSTUNRequest(Action4<STUNMessage, TransportAddress, Boolean, Integer> value)
	{
		_onSTUNRequest = value;
	}

	void setOnSTUNResponse(Action4<STUNMessage, TransportAddress, Boolean, Integer> value)
	{
		_onSTUNResponse = value;
	}

	private void setProtocol(StreamProtocol value)
	{
		_protocol = value;
	}

	private void setSocket(UdpSocket value)
	{
		_socket = value;
	}

	private void setVirtualSocket(VirtualUdpSocket value)
	{
		_virtualSocket = value;
	}

	/**
	 * The active flag is set under _threadLock, so concurrent calls create one loop thread. A
	 * second call returns false while active. The background thread swallows any exception from
	 * the loop.
	 */
	public boolean start()
	{
		boolean shouldStart = false;

		synchronized (_threadLock)
		{
			if (__active)
			{
				return false;
			}

			__active = true;
			shouldStart = true;
		}

		if (shouldStart)
		{
            ManagedThread thread = new ManagedThread(new SingleAction<ManagedThread>()
            {
                public void invoke(ManagedThread state)
                {
                    try
                    {
                        stunRequestTransactionLoop(state);
                    }
                    catch (Exception ex) {}
                }
            });
			thread.setIsBackground(true);
            thread.start();
		}

		return true;
	}

    /**
     * Set once and not reset in this class, so startListening starts the receive loop at most once
     * per broker.
     */
    private boolean _listening = false;

    private Object _listeningLock = new Object();

    /**
     * A single receive-args object, created lazily by listen and reused for every receive.
     */
    private UdpReceiveArgs _listenArgs = null;

    private SingleAction<UdpReceiveSuccessArgs> _listenReceiveSuccessEvent;

    private SingleAction<UdpReceiveFailureArgs> _listenReceiveFailureEvent;

    private SingleAction<UdpReceiveCompleteArgs> _listenReceiveCompleteEvent;

	/**
	 * Runs doListen on the caller's thread. Later calls return immediately.
	 */
	public void startListening()
	{
		synchronized (_listeningLock)
		{
			if (_listening)
			{
				return;
			}

			_listening = true;
		}

		doListen();
	}

	/**
	 * Clears the active flag and wakes the loop so it exits after its current pass. Pending
	 * transactions are not failed here, and later sendRequest calls fail immediately.
	 */
	public boolean stop()
	{
		boolean stopped = false;

		synchronized (_threadLock)
		{
			if (__active)
			{
				__active = false;
				_threadLock.pulse();
				stopped = true;
			}
		}

		return stopped;
	}

	/**
	 * Each pass does the following: copies the keys so entries can be removed while iterating;
	 * sorts each entry into timed out, due or future; raises timeouts and sends due requests after
	 * the lock is released; then waits until the soonest earliest-time-to-send or until pulsed.
	 */
	final void stunRequestTransactionLoop(ManagedThread thread)
	{
		List<ICESendRequestArgs> sendRequestArgsToSend = new ArrayList<ICESendRequestArgs>();
		List<ICESendRequestArgs> timedOutSendRequestArgs = new ArrayList<ICESendRequestArgs>();

		while (__active)
		{
			thread.loopBegin();
			sendRequestArgsToSend.clear();
			timedOutSendRequestArgs.clear();

			long currentTimestamp = getCurrentTimestampInMilliSeconds();
			long thresholdTimestamp = -1;

			// Set up exponential-back off for the next attempt (in the future)
			// using the RTO formula.
			synchronized (_activeTransactionsLock)
			{
				ArrayList<String> keys = new ArrayList<String>();
				for (String key : HashMapExtensions.getKeys(_activeTransactions))
				{
					keys.add(key);
				}

				for (int i = 0; i < ArrayListExtensions.getCount(keys); i++)
				{
					String key = ArrayListExtensions.getItem(keys).get(i);

					ICESendRequestArgs requestArgs = HashMapExtensions.getItem(_activeTransactions).get(key);

					// Remove transactions that have made more requests than allowed.
					if (requestArgs.getAttempt() > requestArgs.getMaxAttempts() && requestArgs.getMaxAttempts() > 0)
					{
						HashMapExtensions.remove(_activeTransactions, key);
						timedOutSendRequestArgs.add(requestArgs);
					}
					// Send requests whose earliest time to send is not in the future.
					else if (requestArgs.getEarliestTimeToSend() <= currentTimestamp)
					{
						sendRequestArgsToSend.add(requestArgs);

						// The attempt is incremented before dispatch, so the first send carries
						// attempt 1. The exponent is capped at 16, giving delays of 200, 400 and
						// 800 ms up to 100 × 65536 ms.
						requestArgs.setAttempt(requestArgs.getAttempt() + 1);
						int requestAttemptCount = MathAssistant.min(requestArgs.getAttempt(), 16);

						double retransmissionN2 = 2.0d;
						int retransmissionD1 = _retransmissionTimeout;

						double retransmissionN1 = MathAssistant.pow(retransmissionN2, (double)requestAttemptCount);
						double retrnasmissionTotalTime = retransmissionN1 * retransmissionD1;

						requestArgs.setEarliestTimeToSend(currentTimestamp + (long)retrnasmissionTotalTime);

						// Tracks the smallest next-send time among remaining entries, with -1
						// meaning none.
						thresholdTimestamp = thresholdTimestamp == -1 ?
							requestArgs.getEarliestTimeToSend() :
							(requestArgs.getEarliestTimeToSend() < thresholdTimestamp ?
								requestArgs.getEarliestTimeToSend() :
								thresholdTimestamp);
					}
					// This request is somewhere in the future.
					else
					{
						thresholdTimestamp = thresholdTimestamp == -1 ?
							requestArgs.getEarliestTimeToSend() :
								(requestArgs.getEarliestTimeToSend() < thresholdTimestamp ?
									requestArgs.getEarliestTimeToSend() :
									thresholdTimestamp);
					}
				}
			}

			// Raise failure for timed-out requests.
			for (ICESendRequestArgs request : timedOutSendRequestArgs)
			{
				raiseSendRequestFailure(request, new Exception("Request timed out."));
				raiseSendRequestComplete(request);
			}

			// For each STUN request that needs to be sent,
			// dispatch it.
			for (ICESendRequestArgs request : sendRequestArgsToSend)
			{
				try
				{
					// A throw here, such as a closed socket, removes the entry and reports it only
					// if it was still pending.
					dispatchStunRequest(request);
				}
				catch (Exception ex)
				{
					String key = Convert.toBase64String(request.getRequest().getTransactionId());
					boolean requestFailed = false;
					synchronized (_activeTransactionsLock)
					{
						requestFailed = HashMapExtensions.remove(_activeTransactions, key);
					}
					if (requestFailed)
					{
						raiseSendRequestFailure(request, ex);
						raiseSendRequestComplete(request);
					}
				}
			}

			// Wait for threshold to come to pass
			if (thresholdTimestamp < 0)
			{
				synchronized (_threadLock)
				{
					_threadLock.halt();
				}
			}
			else
			{
				// For example, a threshold of 1250 with now at 1000 waits 250 ms. Negative waits
				// are clamped to zero.
				long milliSecondsToWait = thresholdTimestamp - currentTimestamp;
				if (milliSecondsToWait < 0)
				{
					milliSecondsToWait = 0;
				}

				synchronized (_threadLock)
				{
					_threadLock.halt((int)milliSecondsToWait);
				}
			}

			thread.loopEnd();
		}
	}

	/**
	 * Returns null when the response is acceptable, otherwise the exception to report as failure.
	 * Only binding requests constrain the response type.
	 */
	private Exception validateResponse(ICESendRequestArgs e, STUNMessage response, TransportAddress remoteAddress)
	{
		// If the local endpoint sent a request to verify connectivity, assume that only a
		// response of type binding response is valid.
		if (e.getRequest() instanceof STUNBindingRequest &&
			!(response instanceof STUNBindingResponse))
		{
			return new STUNInvalidResponseTypeException("Response type is invalid.");
		}

		// Verify that the transaction ID of the STUN response is the same as
		// the transaction ID of the STUN request.
		for (int i = 0; i < ArrayExtensions.getLength(e.getRequest().getTransactionId()); i++)
		{
			if (e.getRequest().getTransactionId()[i] != response.getTransactionId()[i])
			{
				return new STUNInvalidTransactionIdException("Response transaction ID does not match request transaction ID.");
			}
		}

		// Verify that the response is valid.
		STUNMessageType messageType = response.getMessageType();
		// A null-safe comparison against the error-response type.
		if (messageType == null ? STUNMessageType.ErrorResponse == null : messageType.equals(STUNMessageType.ErrorResponse))
		{
			STUNErrorCodeAttribute errorCodeAttr = response.getErrorCode();
			if (errorCodeAttr == null)
			{
				return new STUNInvalidErrorCodeException("Error response received, but no error code was supplied.");
			}
			// Maps the error code to a specific STUN exception. Codes the factory does not
			// recognise become an unknown-error-code exception carrying the code.
			STUNException ex = STUNException.createException(errorCodeAttr.getCode(), response);
			if (ex == null)
			{
				ex = new STUNUnknownErrorCodeException(
					StringExtensions.format("Server responded with an unknown error code ({0}).",
						IntegerExtensions.toString(errorCodeAttr.getCode())), errorCodeAttr.getCode());
			}
			return ex;
		}

		return null;
	}
}
