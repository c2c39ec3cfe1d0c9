/*
 * Converts a UTF8String between Java text and its UTF-8 content bytes, with ASN1Any adding tag 12
 * and the length.
 */
package fm.icelink;

import fm.BooleanHolder;
import fm.Encoding;
import fm.IntegerHolder;

/**
 * ASN.1 UTF8String (universal tag 12), the text of X.501 name attributes.
 */
class ASN1Utf8String extends ASN1Any
{
	private String _value = "";

	public ASN1Utf8String () {}

	public ASN1Utf8String (String value)
	{
		setValue (value);
	}

	@Override
	public byte[] getContents ()
	{
		return Encoding.getUTF8 ().getBytes (getValue ());
	}

	@Override
	public void getProperties (IntegerHolder tag, IntegerHolder length, BooleanHolder constructed, BooleanHolder extra)
	{
		tag.setValue (12);
		length.setValue (0);
		constructed.setValue (false);
		extra.setValue (false);
	}

	public String getValue ()
	{
		return _value;
	}

	public void setValue (String value)
	{
		_value = value;
	}

	public static ASN1Utf8String parseContents (final byte[] contentBytes)
	{
		// There is no check for empty contents, so unlike the INTEGER and OBJECT IDENTIFIER
		// parsers this does not return null for zero bytes.
		return new ASN1Utf8String (Encoding.getUTF8 ().getString (contentBytes, 0, contentBytes.length));
	}
}
