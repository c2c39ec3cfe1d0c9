/*
 * Holds a stream's settings (direction, RTP/RTCP multiplexing, DTLS offer, protocol, type) and one
 * handler chain per link event that callers extend or shrink through the add and remove methods.
 * Package code reports link activity by calling the raise methods, which read the current chain
 * into a local, build or forward the stream-level arguments and invoke it. Any exception a handler
 * throws goes first to the unhandled-exception chain; only if that chain is absent or leaves the
 * exception unhandled is it passed to AsyncException.asyncThrow with a label naming the event.
 */
package fm.icelink;

import fm.AsyncException;
import fm.Delegate;
import fm.Dynamic;
import fm.SingleAction;

/**
 * Every raise method casts this to Stream, so a concrete subclass must also be a Stream; otherwise
 * the cast fails inside the try and takes the unhandled-exception path.
 */
public abstract class BaseStream extends Dynamic
{
	/**
	 * Null until the first handler is added; each raise method treats null as having no listeners
	 * and returns without building arguments.
	 */
	private SingleAction<StreamLinkDownArgs> _onLinkDown;
	/**
	 * Surfaces the onlinkdown event.
	 */
	public SingleAction<StreamLinkDownArgs> addOnLinkDown(SingleAction<StreamLinkDownArgs> handler)
	{
		_onLinkDown=Delegate.combine(_onLinkDown,handler);
		// Returns the same handler instance so the caller can later pass it to removeOnLinkDown;
		// the same holds for every add method here.
		return handler;
	}
	
	private SingleAction<StreamLinkInitArgs> _onLinkInit;
	/**
	 * Surfaces the onlinkinit event.
	 */
	public SingleAction<StreamLinkInitArgs> addOnLinkInit(SingleAction<StreamLinkInitArgs> handler)
	{
		_onLinkInit=Delegate.combine(_onLinkInit,handler);
		return handler;
	}
	
	private SingleAction<StreamLinkReceiveRTCPArgs> _onLinkReceiveRTCP;
	/**
	 * Surfaces the onlinkreceivertcp event.
	 */
	public SingleAction<StreamLinkReceiveRTCPArgs> addOnLinkReceiveRTCP(SingleAction<StreamLinkReceiveRTCPArgs> handler)
	{
		_onLinkReceiveRTCP=Delegate.combine(_onLinkReceiveRTCP,handler);
		return handler;
	}
	
	private SingleAction<StreamLinkReceiveRTPArgs> _onLinkReceiveRTP;
	/**
	 * Surfaces the onlinkreceivertp event.
	 */
	public SingleAction<StreamLinkReceiveRTPArgs> addOnLinkReceiveRTP(SingleAction<StreamLinkReceiveRTPArgs> handler)
	{
		_onLinkReceiveRTP=Delegate.combine(_onLinkReceiveRTP,handler);
		return handler;
	}
	
	private SingleAction<StreamLinkReceiveSCTPArgs> _onLinkReceiveSCTP;
	/**
	 * Surfaces the onlinkreceivesctp event.
	 */
	public SingleAction<StreamLinkReceiveSCTPArgs> addOnLinkReceiveSCTP(SingleAction<StreamLinkReceiveSCTPArgs> handler)
	{
		_onLinkReceiveSCTP=Delegate.combine(_onLinkReceiveSCTP,handler);
		return handler;
	}
	
	private SingleAction<StreamLinkUpArgs> _onLinkUp;
	/**
	 * Surfaces the onlinkup event.
	 */
	public SingleAction<StreamLinkUpArgs> addOnLinkUp(SingleAction<StreamLinkUpArgs> handler)
	{
		_onLinkUp=Delegate.combine(_onLinkUp,handler);
		return handler;
	}
	
	private SingleAction<UnhandledExceptionArgs> _onUnhandledException;
	/**
	 * Surfaces the onunhandledexception event.
	 */
	public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> handler)
	{
		_onUnhandledException=Delegate.combine(_onUnhandledException,handler);
		return handler;
	}
	private Direction _direction;

	/**
	 * The direction of the stream.
	 */
	public Direction getDirection()
	{
		return _direction;
	}

	private boolean _multiplexRtpRtcp;

	/**
	 * Enables RTP/RTCP multiplexing.
	 */
	public boolean getMultiplexRtpRtcp()
	{
		return _multiplexRtpRtcp;
	}

	private boolean _offerDtls;

	/**
	 * Offers DTLS-SRTP for RTP and DTLS-SCTP for WebRTC Data Channels (SCTP).
	 */
	public boolean getOfferDtls()
	{
		return _offerDtls;
	}

	private StreamProtocol _protocol;

	/**
	 * The protocol used by the stream.
	 */
	public StreamProtocol getProtocol()
	{
		return _protocol;
	}

	private StreamType _type;

	/**
	 * The type of stream.
	 */
	public StreamType getType()
	{
		return _type;
	}

	/**
	 * Initializes a new stream.
	 */
	public BaseStream(StreamType type, StreamProtocol protocol)
	{
		// Type and protocol are set only here and through package-private setters, so code outside
		// the package cannot change them after construction.
		setType(type);
		setProtocol(protocol);
	}

	void raiseDown(LinkDownArgs e, int streamPriority, int negotiatedStreamPriority)
	{
		// Reading the field once means the null check and the invoke use the same chain even if a
		// handler is added or removed in between.
		SingleAction<StreamLinkDownArgs> handler = _onLinkDown;
		if (handler != null)
		{
			try
			{

				// Copies the link-level down details into a stream-specific object; streamPriority
				// becomes the stream index reported to handlers.
				StreamLinkDownArgs _e = new StreamLinkDownArgs();
				_e.setStream((Stream)this);
				_e.setStreamIndex(streamPriority);
				_e.setConference(e.getConference());
				_e.setLink(e.getLink());
				_e.setTimedOut(e.getTimedOut());
				_e.setIsSwitchingRoles(e.getIsSwitchingRoles());
				_e.setDeadStreamDetected(e.getDeadStreamDetected());
				_e.setRelayFailureDetected(e.getRelayFailureDetected());
				_e.setNewOfferReceived(e.getNewOfferReceived());
				// Attaches the stream's dynamic properties from Dynamic, so handlers see values
				// stored on the stream rather than on the link.
				_e.setDynamicProperties(super.getDynamicProperties());
				_e.setException(e.getException());
				handler.invoke(_e);
			}
			catch (Exception ex)
			{
				if (!raiseUnhandledException(ex))
				{
					// Reached when no unhandled-exception handler exists or none set the handled
					// flag; the label identifies which event the failure came from.
					AsyncException.asyncThrow(ex, "Stream -> OnLinkDown");				
				}
			}
		}
	}

	void raiseInit(LinkInitArgs e, int streamPriority, int negotiatedStreamPriority)
	{
		SingleAction<StreamLinkInitArgs> handler = _onLinkInit;
		if (handler != null)
		{
			try
			{

				StreamLinkInitArgs _e = new StreamLinkInitArgs();
				_e.setStream((Stream)this);
				_e.setStreamIndex(streamPriority);
				_e.setConference(e.getConference());
				_e.setLink(e.getLink());
				_e.setDynamicProperties(super.getDynamicProperties());
				_e.setInitiator(e.getInitiator());
				handler.invoke(_e);
			}
			catch (Exception ex)
			{
				if (!raiseUnhandledException(ex))
				{
					AsyncException.asyncThrow(ex, "Stream -> OnLinkInit");				
				}
			}
		}
	}

	void raiseReceiveRTCP(StreamLinkReceiveRTCPArgs e)
	{
		SingleAction<StreamLinkReceiveRTCPArgs> handler = _onLinkReceiveRTCP;
		if (handler != null)
		{
			try
			{

				// Receive events pass the caller's argument object through unchanged, so the
				// caller must already have filled in the stream fields.
				handler.invoke(e);
			}
			catch (Exception ex)
			{
				if (!raiseUnhandledException(ex))
				{
					AsyncException.asyncThrow(ex, "Stream -> OnLinkReceiveRTCP");				
				}
			}
		}
	}

	void raiseReceiveRTP(StreamLinkReceiveRTPArgs e)
	{
		SingleAction<StreamLinkReceiveRTPArgs> handler = _onLinkReceiveRTP;
		if (handler != null)
		{
			try
			{

				handler.invoke(e);
			}
			catch (Exception ex)
			{
				if (!raiseUnhandledException(ex))
				{
					AsyncException.asyncThrow(ex, "Stream -> OnLinkReceiveRTP");				
				}
			}
		}
	}

	void raiseReceiveSCTP(StreamLinkReceiveSCTPArgs e)
	{
		SingleAction<StreamLinkReceiveSCTPArgs> handler = _onLinkReceiveSCTP;
		if (handler != null)
		{
			try
			{

				handler.invoke(e);
			}
			catch (Exception ex)
			{
				if (!raiseUnhandledException(ex))
				{
					AsyncException.asyncThrow(ex, "Stream -> OnLinkReceiveSCTP");				
				}
			}
		}
	}

	boolean raiseUnhandledException(Exception exception)
	{
		boolean handled = false;

		// With no handler registered the method returns false, which makes every raise method fall
		// through to asyncThrow.
		SingleAction<UnhandledExceptionArgs> handler = _onUnhandledException;
		if (handler != null)
		{
			UnhandledExceptionArgs e = new UnhandledExceptionArgs();
			e.setException(exception);
			try
			{

				handler.invoke(e);
			}
			catch (Exception ex)
			{
				// A failure in the exception handler itself is sent straight to asyncThrow; it is
				// not routed back here, which would loop.
				AsyncException.asyncThrow(ex, "Stream -> OnUnhandledException");				
			}
			// The flag is read even when the handler threw, so a handler that set it before
			// failing still counts as handled.
			handled = e.getHandled();
		}

		return handled;
	}

	void raiseUp(LinkUpArgs e, int streamPriority, int negotiatedStreamPriority)
	{
		SingleAction<StreamLinkUpArgs> handler = _onLinkUp;
		if (handler != null)
		{
			try
			{
				Stream[] negotiatedStreams = e.getNegotiatedStreams();

				StreamLinkUpArgs _e = new StreamLinkUpArgs();
				_e.setStream((Stream)this);
				_e.setStreamIndex(streamPriority);
				_e.setConference(e.getConference());
				_e.setLink(e.getLink());
				_e.setDynamicProperties(super.getDynamicProperties());
				_e.setNegotiatedStreams(negotiatedStreams);
				// Picks the negotiated stream at index negotiatedStreamPriority, or null when the
				// array is null or too short; e.g. with two negotiated streams, index 1 yields the
				// second and index 2 yields null.
				_e.setNegotiatedStream(negotiatedStreams != null && negotiatedStreamPriority < negotiatedStreams.length ? negotiatedStreams[negotiatedStreamPriority] : null);
				handler.invoke(_e);
			}
			catch (Exception ex)
			{
				if (!raiseUnhandledException(ex))
				{
					AsyncException.asyncThrow(ex, "Stream -> OnLinkUp");				
				}
			}
		}
	}

	public void removeOnLinkDown(SingleAction<StreamLinkDownArgs> handler)
	{
		// Removing a handler that was never added, or removing the last one, relies on
		// Delegate.remove; once the field is null the matching raise method skips invocation.
		_onLinkDown=Delegate.remove(_onLinkDown,handler);
	}

	public void removeOnLinkInit(SingleAction<StreamLinkInitArgs> handler)
	{
		_onLinkInit=Delegate.remove(_onLinkInit,handler);
	}

	public void removeOnLinkReceiveRTCP(SingleAction<StreamLinkReceiveRTCPArgs> handler)
	{
		_onLinkReceiveRTCP=Delegate.remove(_onLinkReceiveRTCP,handler);
	}

	public void removeOnLinkReceiveRTP(SingleAction<StreamLinkReceiveRTPArgs> handler)
	{
		_onLinkReceiveRTP=Delegate.remove(_onLinkReceiveRTP,handler);
	}

	public void removeOnLinkReceiveSCTP(SingleAction<StreamLinkReceiveSCTPArgs> handler)
	{
		_onLinkReceiveSCTP=Delegate.remove(_onLinkReceiveSCTP,handler);
	}

	public void removeOnLinkUp(SingleAction<StreamLinkUpArgs> handler)
	{
		_onLinkUp=Delegate.remove(_onLinkUp,handler);
	}

	public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> handler)
	{
		_onUnhandledException=Delegate.remove(_onUnhandledException,handler);
	}

	/**
	 * The direction of the stream.
	 */
	public void setDirection(Direction value)
	{
		_direction = value;
	}

	/**
	 * Enables RTP/RTCP multiplexing.
	 */
	public void setMultiplexRtpRtcp(boolean value)
	{
		_multiplexRtpRtcp = value;
	}

	/**
	 * Offers DTLS-SRTP for RTP and DTLS-SCTP for WebRTC Data Channels (SCTP).
	 */
	public void setOfferDtls(boolean value)
	{
		_offerDtls = value;
	}

	/**
	 * The protocol used by the stream.
	 */
	void setProtocol(StreamProtocol value)
	{
		_protocol = value;
	}

	/**
	 * The type of stream.
	 */
	void setType(StreamType value)
	{
		_type = value;
	}
}
