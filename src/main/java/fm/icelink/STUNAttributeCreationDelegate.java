package fm.icelink;

/**
 * Creates a STUN attribute from its value; STUNAttribute registers one for each attribute type.
 */
abstract class STUNAttributeCreationDelegate {
	/**
	 * One implementation per attribute type, chosen through its registration.
	 */
	public abstract STUNAttribute invoke (STUNAttributeCreationArgs args);
}
