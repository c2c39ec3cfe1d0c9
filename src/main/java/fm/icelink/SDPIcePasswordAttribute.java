package fm.icelink;

/** The "a=ice-pwd" attribute (RFC 5245): the password of ICE connectivity checks. */
public class SDPIcePasswordAttribute extends SDPAttribute {
	private String _password;

	public String getPassword () { return _password; }

	public SDPIcePasswordAttribute (String password) {
		super ("ice-pwd");
		_password = password;
	}

	@Override
	public String getValue () {
		return _password;
	}

	/**
	 * 24 random ice-chars, 144 bits, above the 22 characters RFC 5245 asks for. The password does
	 * not depend on the ufrag it goes with.
	 */
	public static String generatePassword (String ufrag) {
		// 18 bytes is a multiple of 3, so Base64 gives exactly 24 characters and no '=' padding,
		// which is not an ice-char.
		return fm.Convert.toBase64String (Crypto.secureRandom (18));
	}
}
