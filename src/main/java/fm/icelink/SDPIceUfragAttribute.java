package fm.icelink;

/** The "a=ice-ufrag" attribute (RFC 5245): the username fragment of ICE connectivity checks. */
public class SDPIceUfragAttribute extends SDPAttribute {
	private String _ufrag;

	public String getUfrag () { return _ufrag; }

	public SDPIceUfragAttribute (String ufrag) {
		super ("ice-ufrag");
		_ufrag = ufrag;
	}

	@Override
	public String getValue () {
		return _ufrag;
	}

	/** 16 random ice-chars (letters, digits, '+' and '/'), 96 bits. */
	public static String generateUfrag () {
		// 12 bytes, a multiple of 3, encode to exactly 16 Base64 characters with no '=' padding.
		return fm.Convert.toBase64String (Crypto.secureRandom (12));
	}
}
