package fm.icelink;

import fm.Global;

/**
 * An X.501 attribute type and value, such as the common name of a certificate's subject.
 */
class X501Attribute
{
	private long[] _attributeType;
	private ASN1Any _value;

	/**
	 * Gets the attribute type (an OID).
	 */
	public long[] getAttributeType ()
	{
		return _attributeType;
	}

	/**
	 * Sets the attribute type (an OID).
	 */
	public void setAttributeType (long[] value)
	{
		_attributeType = value;
	}

	/**
	 * Gets the value.
	 */
	public ASN1Any getValue ()
	{
		return _value;
	}

	/**
	 * Sets the value.
	 */
	public void setValue (ASN1Any value)
	{
		_value = value;
	}

	public X501Attribute () {}

	public X501Attribute (long[] attributeType, ASN1Any value)
	{
		setAttributeType (attributeType);
		setValue (value);
	}

	/**
	 * Reads a SEQUENCE of an OID and a value; null for anything else.
	 */
	public static X501Attribute fromAsn1 (ASN1Any any)
	{
		ASN1Sequence sequence = Global.<ASN1Sequence>tryCast (any, ASN1Sequence.class);
		// Exactly two values, the first an OID; the value may be any ASN.1 type.
		if (sequence == null || sequence.getValues ().length != 2 || !(sequence.getValues ()[0] instanceof ASN1ObjectIdentifier))
		{
			return null;
		}
		return new X501Attribute (((ASN1ObjectIdentifier) sequence.getValues ()[0]).getValue (), sequence.getValues ()[1]);
	}

	public ASN1Sequence toAsn1 ()
	{
		// Inverse of fromAsn1: the same two-element SEQUENCE it accepts.
		return new ASN1Sequence (new ASN1Any[] { new ASN1ObjectIdentifier (getAttributeType ()), getValue () });
	}
}
