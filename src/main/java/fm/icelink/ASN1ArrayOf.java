package fm.icelink;

/**
 * An ASN.1 constructed value holding values of one type (the base of SET OF).
 */
abstract class ASN1ArrayOf<T extends ASN1Any> extends ASN1Any
{
	/**
	 * Holds the array as given, not a copy. Null until set.
	 */
	private T[] _values;

	/**
	 * Gets the values.
	 */
	public T[] getValues ()
	{
		return _values;
	}

	/**
	 * Sets the values.
	 */
	public void setValues (T[] value)
	{
		_values = value;
	}
}
