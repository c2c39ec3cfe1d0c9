package fm.icelink;

/** The "a=setup" attribute (RFC 4145): which side opens the DTLS connection, one of the {@link SDPSetup} values. */
public class SDPSetupAttribute extends SDPAttribute {
	private String _setup;

	public String getSetup () { return _setup; }

	public SDPSetupAttribute (String setup) {
		super ("setup");
		_setup = setup;
	}

	@Override
	public String getValue () {
		// Written as given; nothing checks that it is one of the SDPSetup values.
		return _setup;
	}
}
