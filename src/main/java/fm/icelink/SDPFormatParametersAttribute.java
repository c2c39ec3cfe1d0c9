package fm.icelink;

/** The "a=fmtp" attribute (RFC 4566): format-specific parameters of one payload format. */
public class SDPFormatParametersAttribute extends SDPAttribute {
	private String _format;
	private String _parameters;

	/** The format is the payload type as written on the m= line. */
	public SDPFormatParametersAttribute (String format, String parameters) {
		super ("fmtp");
		_format = format;
		_parameters = parameters;
	}

	@Override
	public String getValue () {
		// A null parameter string leaves just the format, such as "96", with no trailing space.
		return _parameters == null ? _format : _format + " " + _parameters;
	}
}
