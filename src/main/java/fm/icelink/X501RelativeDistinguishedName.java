/*
 * Holds one X.501 relative distinguished name as an array of attributes and converts it to and
 * from an ASN.1 set, with one X501Attribute per set element, kept in order.
 */
package fm.icelink;

import fm.Global;

import java.util.ArrayList;

/*
* @ignore
*/
class X501RelativeDistinguishedName
{
	private X501Attribute[] _attributes;
	public X501Attribute[] getAttributes()
	{
		return _attributes;
	}
	public void setAttributes(X501Attribute[] value)
	{
		_attributes = value;
	}
	
	public static X501RelativeDistinguishedName fromAsn1(ASN1Any any)
	{
		X501RelativeDistinguishedName result = null;
		
		// Input that is not an ASN1Set yields a null result rather than an exception.
		ASN1Set asn1Set = Global.<ASN1Set>tryCast(any, ASN1Set.class);
		if (asn1Set == null)
		{
			result = null;
		}
		else
		{
			result = new X501RelativeDistinguishedName();
			
			ArrayList<X501Attribute> attributes = new ArrayList<X501Attribute>();
			for (ASN1Any attr : asn1Set.getValues())
			{
				attributes.add(X501Attribute.fromAsn1(attr));
			}
			result.setAttributes(attributes.toArray(new X501Attribute[0]));
		}
		
		return result;
	}
	
	public ASN1Set toAsn1()
	{
		ArrayList<ASN1Any> attrs = new ArrayList<ASN1Any>();
		
		for (X501Attribute attr : getAttributes())
		{
			attrs.add(attr.toAsn1());
		}
		
		return new ASN1Set(attrs.toArray(new ASN1Any[0]));
	}
	
	/**
	 * Returns the first attribute whose type matches oid, or null when nothing matches or no
	 * attributes are set.
	 */
	public X501Attribute getAttribute(long[] oid)
	{
		if (getAttributes() != null)
		{
			for (X501Attribute attr : getAttributes())
			{
				if (X501AttributeType.areEqual(oid, attr.getAttributeType()))
				{
					return attr;
				}
			}
		}
		return null;
	}
	
	public X501RelativeDistinguishedName(X501Attribute[] attributes)
	{
		setAttributes(attributes);
	}
	public X501RelativeDistinguishedName()
	{
	}
}
