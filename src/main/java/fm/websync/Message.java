package fm.websync;

import fm.NullableGuid;
import fm.Serializer;

/**
 * A Bayeux message, sent to the server or received from it. Its kind follows from its Bayeux
 * channel (see {@link #getType()}).
 */
public class Message extends BaseMessage {
	private Advice advice;
	private String bayeuxChannel;
	private String[] channels;
	/**
	 * Both start as holders with no value, so their getters return null only after a setter is
	 * passed null.
	 */
	private NullableGuid clientId = new NullableGuid();
	private NullableConnectionType connectionType = new NullableConnectionType();
	private String id;
	private String minimumVersion;
	private Record[] records;
	private ConnectionType[] supportedConnectionTypes;
	private String version;

	public Advice getAdvice() {
		return advice;
	}

	/** Gets the Bayeux channel, such as /meta/handshake or a data channel. */
	public String getBayeuxChannel() {
		return bayeuxChannel;
	}

	/** Gets the channels of a subscribe or unsubscribe ("subscription"). */
	public String[] getChannels() {
		return channels;
	}

	public NullableGuid getClientId() {
		return clientId;
	}

	public NullableConnectionType getConnectionType() {
		return connectionType;
	}

	public String getId() {
		return id;
	}

	public String getMinimumVersion() {
		return minimumVersion;
	}

	/** Gets the client to which a notification goes, kept in the "fm.notify" extension. */
	public NullableGuid getNotifyClientId() {
		// This value is kept as an extension, so setExtensions replaces it and copyExtensions
		// carries it.
		return Serializer.deserializeGuid(super.getExtensionValueJson("fm.notify"));
	}

	/** Gets the records of a bind or unbind ("binding"). */
	public Record[] getRecords() {
		return records;
	}

	public ConnectionType[] getSupportedConnectionTypes() {
		return supportedConnectionTypes;
	}

	/** Gets the kind of the message from its Bayeux channel; a channel under /service/ is a service call, any other channel outside /meta/ a publication. */
	public MessageType getType() {
		if (bayeuxChannel == null) {
			return MessageType.Unknown;
		}
		// A switch on a String matches exactly and is case-sensitive, so "/Meta/handshake" falls
		// through to the check below.
		switch (bayeuxChannel) {
			case "/meta/handshake": return MessageType.Connect;
			case "/meta/connect": return MessageType.Stream;
			case "/meta/disconnect": return MessageType.Disconnect;
			case "/meta/subscribe": return MessageType.Subscribe;
			case "/meta/unsubscribe": return MessageType.Unsubscribe;
			case "/meta/bind": return MessageType.Bind;
			case "/meta/unbind": return MessageType.Unbind;
			case "/meta/notify": return MessageType.Notify;
		}
		// Only the channels listed above are matched. For example, "/service/echo" gives Service,
		// and an unlisted "/meta/other" gives Publish.
		return bayeuxChannel.startsWith("/service/") ? MessageType.Service : MessageType.Publish;
	}

	public String getVersion() {
		return version;
	}

	public void setAdvice(Advice value) {
		advice = value;
	}

	public void setBayeuxChannel(String value) {
		bayeuxChannel = value;
	}

	public void setChannels(String[] value) {
		channels = value;
	}

	public void setClientId(NullableGuid value) {
		clientId = value;
	}

	public void setConnectionType(NullableConnectionType value) {
		connectionType = value;
	}

	public void setId(String value) {
		id = value;
	}

	public void setMinimumVersion(String value) {
		minimumVersion = value;
	}

	public void setNotifyClientId(NullableGuid value) throws Exception {
		// Validation is off, and if serializeGuid gives null the extension is removed rather than
		// set.
		super.setExtensionValueJson("fm.notify", Serializer.serializeGuid(value), false);
	}

	public void setRecords(Record[] value) {
		records = value;
	}

	public void setSupportedConnectionTypes(ConnectionType[] value) {
		supportedConnectionTypes = value;
	}

	public void setVersion(String value) {
		version = value;
	}
}
