package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.ArrayList;

/**
 * A STUN message (RFC 5389, with the TURN methods of RFC 5766 and 6062): a method, a class, a
 * 96-bit transaction id and a list of attributes. Parsing gives the subclass of the method and
 * class where there is one, else this class. On the wire MESSAGE-INTEGRITY comes after the other
 * attributes and FINGERPRINT last, each computed over the bytes before it.
 */
class STUNMessage {
	static final int BindingMethod = 0x001;
	static final int AllocateMethod = 0x003;
	static final int RefreshMethod = 0x004;
	static final int SendMethod = 0x006;
	static final int DataMethod = 0x007;
	static final int CreatePermissionMethod = 0x008;
	static final int ConnectMethod = 0x00A;
	static final int ConnectionBindMethod = 0x00B;

	/**
	 * getMagicCookie returns this array itself. Writing to it changes every message built or
	 * parsed.
	 */
	private static byte[] _magicCookie = new byte[] { 0x21, 0x12, (byte)0xA4, 0x42 };

	private int _method;
	private STUNMessageType _messageType;
	private byte[] _transactionId;
	/**
	 * Insertion order is the wire order, except that MESSAGE-INTEGRITY and FINGERPRINT always go
	 * last.
	 */
	private ArrayList<STUNAttribute> _attributes = new ArrayList<STUNAttribute> ();

	/** The fixed value of bytes 4 to 7 of every message, with which the XOR addresses are made. */
	public static byte[] getMagicCookie () {
		return _magicCookie;
	}

	/** A message with a new random transaction id. */
	STUNMessage (int method, STUNMessageType messageType) {
		// 12 random bytes make the 96-bit transaction id.
		this (method, messageType, Crypto.secureRandom (12));
	}

	STUNMessage (int method, STUNMessageType messageType, byte[] transactionId) {
		_method = method;
		_messageType = messageType;
		_transactionId = transactionId;
	}

	int getMethod () {
		return _method;
	}

	public STUNMessageType getMessageType () {
		return _messageType;
	}

	public byte[] getTransactionId () {
		return _transactionId;
	}

	/** The attribute of exactly this class, or null. */
	@SuppressWarnings ("unchecked")
	<T extends STUNAttribute> T getAttribute (Class<T> type) {
		for (STUNAttribute attribute : _attributes) {
			// The class must match exactly. A subclass such as STUNXorMappedAddressAttribute is
			// not found by getMappedAddress.
			if (attribute.getClass () == type) {
				return (T)attribute;
			}
		}
		return null;
	}

	/** Replaces the attribute of this class; null removes it. */
	void setAttribute (Class<? extends STUNAttribute> type, STUNAttribute value) {
		for (int i = 0; i < _attributes.size (); i++) {
			if (_attributes.get (i).getClass () == type) {
				if (value == null) {
					_attributes.remove (i);
				} else {
					// Replacing keeps the position, so the wire order stays the same.
					_attributes.set (i, value);
				}
				return;
			}
		}
		if (value != null) {
			// An attribute of a new class goes at the end.
			_attributes.add (value);
		}
	}

	public STUNErrorCodeAttribute getErrorCode () {
		return getAttribute (STUNErrorCodeAttribute.class);
	}

	public STUNEvenPortAttribute getEvenPort () {
		return getAttribute (STUNEvenPortAttribute.class);
	}

	public void setEvenPort (STUNEvenPortAttribute value) {
		setAttribute (STUNEvenPortAttribute.class, value);
	}

	public STUNFingerprintAttribute getFingerprint () {
		return getAttribute (STUNFingerprintAttribute.class);
	}

	public void setFingerprint (STUNFingerprintAttribute value) {
		setAttribute (STUNFingerprintAttribute.class, value);
	}

	public STUNLifetimeAttribute getLifetime () {
		return getAttribute (STUNLifetimeAttribute.class);
	}

	public STUNMappedAddressAttribute getMappedAddress () {
		return getAttribute (STUNMappedAddressAttribute.class);
	}

	public STUNMessageIntegrityAttribute getMessageIntegrity () {
		return getAttribute (STUNMessageIntegrityAttribute.class);
	}

	public void setMessageIntegrity (STUNMessageIntegrityAttribute value) {
		setAttribute (STUNMessageIntegrityAttribute.class, value);
	}

	public STUNNonceAttribute getNonce () {
		return getAttribute (STUNNonceAttribute.class);
	}

	public void setNonce (STUNNonceAttribute value) {
		setAttribute (STUNNonceAttribute.class, value);
	}

	public STUNPriorityAttribute getPriority () {
		return getAttribute (STUNPriorityAttribute.class);
	}

	public STUNRealmAttribute getRealm () {
		return getAttribute (STUNRealmAttribute.class);
	}

	public void setRealm (STUNRealmAttribute value) {
		setAttribute (STUNRealmAttribute.class, value);
	}

	public STUNReservationTokenAttribute getReservationToken () {
		return getAttribute (STUNReservationTokenAttribute.class);
	}

	public STUNUseCandidateAttribute getUseCandidate () {
		return getAttribute (STUNUseCandidateAttribute.class);
	}

	public STUNUsernameAttribute getUsername () {
		return getAttribute (STUNUsernameAttribute.class);
	}

	public void setUsername (STUNUsernameAttribute value) {
		setAttribute (STUNUsernameAttribute.class, value);
	}

	public STUNXorMappedAddressAttribute getXorMappedAddress () {
		return getAttribute (STUNXorMappedAddressAttribute.class);
	}

	public STUNXorRelayedAddressAttribute getXorRelayedAddress () {
		return getAttribute (STUNXorRelayedAddressAttribute.class);
	}

	/**
	 * The 20-byte header (type, the given attribute length, magic cookie, transaction id), then
	 * the attributes.
	 */
	private byte[] getBytes (ByteCollection attributes, int length) {
		ByteCollection bytes = new ByteCollection ();
		// The 12 method bits are split around the class bits at 0x010 and 0x100. For example,
		// ConnectionBind 0x00B as an error response gives 0x011B, and Allocate 0x003 as a success
		// response gives 0x0103.
		int type = (_method & 0x000F) | ((_method & 0x0070) << 1) | ((_method & 0x0F80) << 2) | _messageType.getAssignedValue ();
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (type));
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (length));
		bytes.addRange (_magicCookie);
		bytes.addRange (_transactionId);
		bytes.addRange (attributes.toArray ());
		return bytes.toArray ();
	}

	/** The message on the wire, with MESSAGE-INTEGRITY and FINGERPRINT computed when set. */
	public byte[] getBytes () throws Exception {
		ByteCollection attributes = new ByteCollection ();
		for (STUNAttribute attribute : _attributes) {
			// These two are left out here and added after, in fixed order, wherever they sit in
			// the list.
			if (!(attribute instanceof STUNMessageIntegrityAttribute) && !(attribute instanceof STUNFingerprintAttribute)) {
				attributes.addRange (attribute.getBytes ());
			}
		}
		STUNMessageIntegrityAttribute integrity = getMessageIntegrity ();
		if (integrity != null) {
			// Signed over the header (with length 0) and the attributes before it, since compute
			// sets the length itself. It must come before FINGERPRINT, which covers it.
			integrity.sign (getBytes (attributes, 0));
			attributes.addRange (integrity.getBytes ());
		}
		STUNFingerprintAttribute fingerprint = getFingerprint ();
		if (fingerprint != null) {
			// Signed after MESSAGE-INTEGRITY is appended, so the fingerprint covers it.
			fingerprint.sign (getBytes (attributes, 0));
			attributes.addRange (fingerprint.getBytes ());
		}
		// The header length counts the attribute bytes only, not the 20-byte header.
		return getBytes (attributes, attributes.getCount ());
	}

	/** Parses one whole datagram; null when it is not a well-formed STUN message. */
	public static STUNMessage parseBytes (byte[] bytes) {
		IntegerHolder length = new IntegerHolder (0);
		STUNMessage message = parseBytes (bytes, length);
		// Extra bytes after the message make a datagram invalid.
		return message != null && length.getValue () == bytes.length ? message : null;
	}

	/**
	 * Parses the message at the start of the bytes, which may go on past it (a TCP stream), and
	 * gives its length. Null when the bytes hold no whole, well-formed message: too short, a
	 * wrong header or magic cookie, attributes that overrun the length, or a FINGERPRINT that
	 * does not match. Attributes of unknown types are skipped.
	 */
	public static STUNMessage parseBytes (byte[] bytes, IntegerHolder length) {
		// The top two bits of every STUN message are zero, which sets STUN apart from other
		// packets on the same port.
		if (bytes == null || bytes.length < 20 || (bytes[0] & 0xC0) != 0) {
			return null;
		}
		// The length field counts the bytes after the 20-byte header.
		int end = 20 + BitAssistant.toIntegerFromShortNetwork (bytes, 2);
		// The length must be a multiple of 4, as padded attributes are, and the whole message must
		// be present.
		if (end % 4 != 0 || end > bytes.length || !BitAssistant.sequencesAreEqual (BitAssistant.subArray (bytes, 4, 4), _magicCookie)) {
			return null;
		}
		int type = BitAssistant.toIntegerFromShortNetwork (bytes, 0);
		// The inverse of the packing in getBytes: 0x011B gives method 0x00B.
		int method = (type & 0x000F) | ((type >> 1) & 0x0070) | ((type >> 2) & 0x0F80);
		STUNMessage message = create (method, STUNMessageType.getByAssignedValue (type), BitAssistant.subArray (bytes, 8, 12));
		byte[] fingerprintType = STUNAttribute.getTypeBytes (STUNFingerprintAttribute.class);
		int offset = 20;
		while (offset < end) {
			// An attribute header is 4 bytes: the type, then the value length.
			if (offset + 4 > end) {
				return null;
			}
			int valueLength = BitAssistant.toIntegerFromShortNetwork (bytes, offset + 2);
			// The unpadded value must fit within the message length.
			if (offset + 4 + valueLength > end) {
				return null;
			}
			// Each attribute gets the message bytes before it, for MESSAGE-INTEGRITY and
			// FINGERPRINT, and the transaction id, for the XOR addresses.
			STUNAttribute attribute = STUNAttribute.parseBytes (BitAssistant.subArray (bytes, offset, 4 + valueLength), BitAssistant.subArray (bytes, 0, offset), message._transactionId);
			// Attributes that give null are skipped, except FINGERPRINT, whose failure rejects the
			// whole message.
			if (attribute != null) {
				message._attributes.add (attribute);
			} else if (BitAssistant.sequencesAreEqual (BitAssistant.subArray (bytes, offset, 2), fingerprintType)) {
				return null;
			}
			// Values are padded to 4 bytes, so a 5-byte value advances the offset by 12.
			offset += 4 + (valueLength + 3) / 4 * 4;
		}
		// The length is set only when a message is returned.
		length.setValue (end);
		return message;
	}

	private static STUNMessage create (int method, STUNMessageType messageType, byte[] transactionId) {
		boolean request = messageType == STUNMessageType.Request;
		boolean response = messageType == STUNMessageType.SuccessResponse || messageType == STUNMessageType.ErrorResponse;
		boolean success = messageType == STUNMessageType.SuccessResponse;
		STUNMessage message = null;
		// Requests and indications come from no-arg constructors that draw a random id, so the
		// parsed id is set below. Responses take the id in their constructors.
		if (method == BindingMethod && request) {
			message = new STUNBindingRequest ();
		} else if (method == BindingMethod && response) {
			return new STUNBindingResponse (transactionId, success);
		} else if (method == AllocateMethod && request) {
			message = new STUNAllocateRequest ();
		} else if (method == RefreshMethod && request) {
			message = new STUNRefreshRequest ();
		} else if (method == CreatePermissionMethod && request) {
			message = new STUNCreatePermissionRequest ();
		} else if (method == SendMethod && messageType == STUNMessageType.Indication) {
			message = new STUNSendIndication ();
		} else if (method == DataMethod && messageType == STUNMessageType.Indication) {
			message = new STUNDataIndication ();
		} else if (method == ConnectMethod && request) {
			message = new STUNConnectRequest ();
		} else if (method == ConnectMethod && response) {
			return new STUNConnectResponse (transactionId, success);
		} else if (method == ConnectionBindMethod && request) {
			message = new STUNConnectionBindRequest ();
		} else if (method == ConnectionBindMethod && response) {
			return new STUNConnectionBindResponse (transactionId, success);
		} else {
			// Other pairs of method and class, such as an Allocate response, stay a plain
			// STUNMessage.
			return new STUNMessage (method, messageType, transactionId);
		}
		message._transactionId = transactionId;
		return message;
	}

	@Override
	public String toString () {
		return fm.StringExtensions.format ("STUN {0} {1} {2}", fm.IntegerExtensions.toString (_method), _messageType.toString (), _attributes.toString ());
	}
}
