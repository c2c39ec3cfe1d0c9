package fm.icelink;

/**
 * An ASN.1 constructed value holding other values of any type (the base of SEQUENCE and SET).
 */
abstract class ASN1Array extends ASN1Any
{
	/**
	 * Holds the array as given, not a copy. Null until set.
	 */
	private ASN1Any[] _values;

	/**
	 * Gets the values.
	 */
	public ASN1Any[] getValues ()
	{
		return _values;
	}

	/**
	 * Sets the values.
	 */
	public void setValues (ASN1Any[] value)
	{
		_values = value;
	}
}
