package fm.icelink;

/**
 * The "a=candidate" attribute (RFC 5245 section 15.1): one ICE transport address with its
 * foundation, component, transport, priority, type and, for reflexive and relayed candidates,
 * its related address.
 */
public class SDPCandidateAttribute extends SDPAttribute {
	private String _foundation;
	private int _componentId;
	private String _protocol;
	private long _priority;
	private String _connectionAddress;
	private int _port;
	private String _candidateType;
	private String _relatedAddress;
	private int _relatedPort;

	public int getComponentId () { return _componentId; }
	/** The transport as written, such as "udp" or "UDP". */
	public String getProtocol () { return _protocol; }
	public long getPriority () { return _priority; }
	public String getConnectionAddress () { return _connectionAddress; }
	public int getPort () { return _port; }
	/** One of the {@link SDPCandidateType} values, such as "host". */
	public String getCandidateType () { return _candidateType; }
	/** Null when the line has no raddr. */
	public String getRelatedAddress () { return _relatedAddress; }
	public int getRelatedPort () { return _relatedPort; }

	/** A UDP candidate; a null related address leaves raddr and rport out of the line. */
	public SDPCandidateAttribute (String foundation, int componentId, long priority, String connectionAddress, int port, String candidateType, String relatedAddress, int relatedPort) {
		super ("candidate");
		_foundation = foundation;
		_componentId = componentId;
		// Always "udp" here. fromParts overwrites it with the transport as written.
		_protocol = "udp";
		_priority = priority;
		_connectionAddress = connectionAddress;
		_port = port;
		_candidateType = candidateType;
		_relatedAddress = relatedAddress;
		_relatedPort = relatedPort;
	}

	@Override
	public String getValue () {
		String value = fm.StringExtensions.format ("{0} {1} {2} {3} {4} {5} typ {6}", _foundation, _componentId, _protocol, _priority, _connectionAddress, _port, _candidateType);
		if (_relatedAddress != null) {
			// rport is written only together with raddr.
			value = fm.StringExtensions.format ("{0} raddr {1} rport {2}", value, _relatedAddress, _relatedPort);
		}
		return value;
	}

	/** Reads the fields of a candidate value; extension pairs after rport are skipped. */
	static SDPCandidateAttribute fromParts (String[] parts) {
		// At least eight fields are needed, with "typ" sixth (index 6) and the type after it.
		if (parts.length < 8 || !parts[6].equals ("typ")) {
			throw new IllegalArgumentException ("A candidate needs foundation, component, transport, priority, address, port and typ.");
		}
		SDPCandidateAttribute attribute = new SDPCandidateAttribute (parts[0], Integer.parseInt (parts[1]), Long.parseLong (parts[3]), parts[4], Integer.parseInt (parts[5]), parts[7], null, 0);
		// The transport keeps its original case so it is written back unchanged.
		attribute._protocol = parts[2];
		// Name/value pairs start at index 8. A trailing odd field is ignored, and a repeated raddr
		// or rport overrides the earlier one.
		for (int i = 8; i + 1 < parts.length; i += 2) {
			if (parts[i].equals ("raddr")) {
				attribute._relatedAddress = parts[i + 1];
			} else if (parts[i].equals ("rport")) {
				attribute._relatedPort = Integer.parseInt (parts[i + 1]);
			}
		}
		return attribute;
	}
}
