package fm.icelink;

import java.util.ArrayList;

/** One media section of a session description: its m= line, an optional c= line and its attributes. */
public class SDPMediaDescription {
	private SDPMedia _media;
	private SDPConnectionData _connectionData;
	/**
	 * Kept in insertion order, which is the order toString writes them.
	 */
	private ArrayList<SDPAttribute> _mediaAttributes = new ArrayList<SDPAttribute> ();

	public SDPMedia getMedia () { return _media; }
	/** Null when the section has no c= line of its own. */
	public SDPConnectionData getConnectionData () { return _connectionData; }
	public void setConnectionData (SDPConnectionData value) { _connectionData = value; }

	public SDPMediaDescription (SDPMedia media) {
		_media = media;
	}

	/** Appends an attribute; it is written after the ones already there. */
	public void addMediaAttribute (SDPAttribute attribute) {
		_mediaAttributes.add (attribute);
	}

	/** A copy, so attributes may be added while walking it. */
	public SDPAttribute[] getMediaAttributes () {
		return _mediaAttributes.toArray (new SDPAttribute[0]);
	}

	/** The section's lines, each ending in CRLF. */
	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder ();
		// The m= line comes first, then c=, then attributes, as RFC 4566 requires c= before a= in
		// a section.
		sb.append ("m=").append (_media).append ("\r\n");
		if (_connectionData != null) {
			sb.append ("c=").append (_connectionData).append ("\r\n");
		}
		for (SDPAttribute attribute : _mediaAttributes) {
			// Each attribute supplies its own line text; only the CRLF is added here.
			sb.append (attribute).append ("\r\n");
		}
		return sb.toString ();
	}
}
