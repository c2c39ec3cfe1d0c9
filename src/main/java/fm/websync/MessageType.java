package fm.websync;

/**
 * The kind of a message, which its Bayeux channel decides.
 */
public enum MessageType {
	/** A handshake (/meta/handshake). */
	Connect,
	/** A connect that waits for deliveries (/meta/connect). */
	Stream,
	/** /meta/disconnect. */
	Disconnect,
	/** /meta/subscribe. */
	Subscribe,
	/** /meta/unsubscribe. */
	Unsubscribe,
	/** /meta/bind. */
	Bind,
	/** /meta/unbind. */
	Unbind,
	/** A message to one client (/meta/notify). */
	Notify,
	/** A request to the server alone (/service/...). */
	Service,
	/** Data on any other channel. */
	Publish,
	/** A message without a channel. */
	Unknown
}
