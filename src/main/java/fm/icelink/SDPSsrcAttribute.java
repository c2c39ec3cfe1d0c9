package fm.icelink;

/** The "a=ssrc" attribute (RFC 5576): one source-level attribute, such as cname, of a synchronization source. */
public class SDPSsrcAttribute extends SDPAttribute {
	private long _synchronizationSource;
	private String _attributeName;
	private String _attributeValue;

	public long getSynchronizationSource () { return _synchronizationSource; }
	/** The source-level attribute's name, such as "cname". */
	public String getAttributeName () { return _attributeName; }
	/** Null when the source-level attribute has no value. */
	public String getAttributeValue () { return _attributeValue; }

	public SDPSsrcAttribute (long synchronizationSource, String attributeName, String attributeValue) {
		super ("ssrc");
		_synchronizationSource = synchronizationSource;
		_attributeName = attributeName;
		_attributeValue = attributeValue;
	}

	/** Such as "3735928559 cname:Ab3d". */
	@Override
	public String getValue () {
		// The SSRC is a long, so the unsigned 32-bit range prints without going negative.
		String value = _synchronizationSource + " " + _attributeName;
		return _attributeValue == null ? value : value + ":" + _attributeValue;
	}

	static SDPSsrcAttribute fromParts (String[] parts, String value) {
		// Read from the raw value rather than from the split parts.
		String attribute = SDPAttribute.afterFirst (value);
		// Only the first colon splits name from value, so "cname:a:b" gives value "a:b"; no colon
		// gives a null value.
		int colon = attribute.indexOf (':');
		return new SDPSsrcAttribute (Long.parseLong (parts[0]), colon < 0 ? attribute : attribute.substring (0, colon), colon < 0 ? null : attribute.substring (colon + 1));
	}
}
