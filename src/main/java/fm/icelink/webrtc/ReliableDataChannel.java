package fm.icelink.webrtc;

import fm.AsyncException;
import fm.Delegate;
import fm.Encoding;
import fm.Guid;
import fm.SingleAction;
import fm.icelink.Link;
import fm.icelink.UnhandledExceptionArgs;

/** 
* Represents the channel negotiation options for a reliable data stream.
*/
public class ReliableDataChannel
{
	private String _identifier;
	String getIdentifier()
	{
		return _identifier;
	}
	/** 
	* Identifier to use when establishing a data channel with the remote party.
	*/
	private String _label;
	public String getLabel()
	{
		return _label;
	}
	public void setLabel(String value)
	{
		_label = value;
	}
	/** 
	* Event fired when-if a message is received from the remote party.
	*/
	private SingleAction<ReliableDataReceiveArgs> _onReceive;
	public SingleAction<ReliableDataReceiveArgs> getOnReceive()
	{
		return _onReceive;
	}
	public void setOnReceive(SingleAction<ReliableDataReceiveArgs> value)
	{
		_onReceive = value;
	}
	/** 
	* This event is raised when an exception occurs. Adding a handler to this event will
	* suppress exceptions that would otherwise crash your app. It is strongly recommended
	* that you add a handler to this event so that exceptions can be handled.
	*/
	private SingleAction<UnhandledExceptionArgs> _onUnhandledException;
	public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
	{
		// Handlers are combined, so several listeners can be attached; removing one leaves the
		// rest in place.
		_onUnhandledException = Delegate.combine(_onUnhandledException, value);
		return value;
	}
	public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
	{
		_onUnhandledException = Delegate.remove(_onUnhandledException, value);
	}
	/** 
	* SubProtocol to use when association with the remote party.
	*/
	private String _subprotocol;
	public String getSubprotocol()
	{
		return _subprotocol;
	}
	public void setSubprotocol(String value)
	{
		_subprotocol = value;
	}
	/** 
	* Unordered to use when association with the remote party.
	*/
	private boolean _unordered;
	public boolean getUnordered()
	{
		return _unordered;
	}
	public void setUnordered(boolean value)
	{
		_unordered = value;
	}
	/** 
	* Create a reliable data channel object.
	*/
	private ReliableDataChannel()
	{
		// Each instance gets a fresh GUID string as its identifier; ReliableDataManager keys its
		// per-link channel table by this value, so two channels never collide there.
		setIdentifier(Guid.newGuid().toString());
	}
	/** 
	* Create a reliable data channel object, specifying the channel properties.
	*/
	public ReliableDataChannel(String label)
	{
		this(false, label);
	}
	/** 
	* Create a reliable data channel object, specifying the channel properties.
	*/
	public ReliableDataChannel(boolean unordered, String label)
	{
		// Defaults the subprotocol to an empty string rather than null, so the open request always
		// carries a subprotocol value.
		this(unordered, label, "");
	}
	/** 
	* Create a reliable data channel object, specifying the channel properties.
	*/
	public ReliableDataChannel(boolean unordered, String label, String subProtocol)
	{
		// Runs the private constructor first so the identifier is set before any property, even
		// when label or subprotocol is null.
		this();

		setUnordered(unordered);
		setLabel(label);
		setSubprotocol(subProtocol);
	}
	/** 
	* Create a reliable data channel object from JSON.
	*/
	public static ReliableDataChannel fromJson(String json) throws Exception{
		return Serializer.deserializeReliableDataChannel(json);
	}
	/** 
	* Create an array of reliable data channel objects from JSON.
	*/
	public static ReliableDataChannel[] fromJsonMultiple(String json) throws Exception{
		return Serializer.deserializeReliableDataChannelArray(json);
	}
	/** 
	* Serialize a reliable data channel object to JSON.
	*/
	public static String toJson(ReliableDataChannel obj){
		return Serializer.serializeReliableDataChannel(obj);
	}
	/** 
	* Serialize this reliable data channel object to JSON.
	*/
	public String toJson(){
		return toJson(this);
	}
	/** 
	* Serialize an array of reliable data channel objects to JSON.
	*/
	public static String toJsonMultiple(ReliableDataChannel[] obj){
		return Serializer.serializeReliableDataChannelArray(obj);
	}

	/** 
	* Sends a string to the remote party on this channel over a link. Before the channel opens,
	* a message is held until the remote open request comes in, or sent in order behind this
	* side's own request. Throws when no reliable data stream is up on the link.
	*/
	public void sendString(Link link, String value) throws Exception
	{
		byte[] data = Encoding.getUTF8().getBytes(value);
		getManager(link).sendData(this, data, data.length == 0 ? 56L : 51L);
	}

	/** 
	* Sends bytes to the remote party on this channel over a link.
	*/
	public void sendBytes(Link link, byte[] value) throws Exception
	{
		getManager(link).sendData(this, value, value.length == 0 ? 57L : 53L);
	}

	private static ReliableDataManager getManager(Link link) throws Exception
	{
		ReliableDataManager manager = LinkExtensions.getReliableDataManager(link);
		if (manager == null)
		{
			throw new Exception("No reliable data stream is up on this link.");
		}
		return manager;
	}

	void setIdentifier(String value)
	{
		_identifier = value;
	}

	void raiseOnReceiveBytes(Link link, byte[] value)
	{
		SingleAction<ReliableDataReceiveArgs> handler = getOnReceive();
		// With no receive handler set, incoming data is dropped without building an args object.
		if (handler != null)
		{
			try
			{
				ReliableDataReceiveArgs args = new ReliableDataReceiveArgs();
				args.setLink(link);
				// Requires a non-null link; a null link throws inside the try and is routed to the
				// unhandled-exception path.
				args.setConference(link.getConference());
				args.setChannel(this);
				args.setDataBytes(value);
				args.setDynamicProperties(link.getDynamicProperties());
				handler.invoke(args);
			}
			catch (Exception ex)
			{
				// If no unhandled-exception handler marks the exception as handled, it is rethrown
				// asynchronously rather than lost.
				if (!raiseUnhandledException(ex))
				{

					AsyncException.asyncThrow(ex, "ReliableDataChannel -> OnReceiveBytes")
					;
				}
			}
		}
	}

	void raiseOnReceiveString(Link link, String value)
	{
		SingleAction<ReliableDataReceiveArgs> handler = getOnReceive();
		if (handler != null)
		{
			try
			{
				ReliableDataReceiveArgs args = new ReliableDataReceiveArgs();
				args.setLink(link);
				args.setConference(link.getConference());
				args.setChannel(this);
				// Only the string field is set here, which is what makes ReliableDataReceiveArgs
				// report the String data type.
				args.setDataString(value);
				args.setDynamicProperties(link.getDynamicProperties());
				handler.invoke(args);
			}
			catch (Exception ex)
			{
				if (!raiseUnhandledException(ex))
				{

					AsyncException.asyncThrow(ex, "ReliableDataChannel -> OnReceiveString")
					;
				}
			}
		}
	}

	/**
	 * Returns true only when a handler exists and sets Handled on the args; a throwing handler is
	 * rethrown asynchronously, but its Handled flag is still read afterwards.
	 */
	private boolean raiseUnhandledException(Exception ex)
	{
		boolean handled = false;
		SingleAction<UnhandledExceptionArgs> handler = _onUnhandledException;
		if (handler != null)
		{
			UnhandledExceptionArgs args = new UnhandledExceptionArgs();
			args.setException(ex);
			try
			{
				handler.invoke(args);
			}
			catch (Exception handlerEx)
			{
				AsyncException.asyncThrow(handlerEx, "ReliableDataChannel -> OnUnhandledException")
				;
			}
			handled = args.getHandled();
		}
		return handled;
	}

}
