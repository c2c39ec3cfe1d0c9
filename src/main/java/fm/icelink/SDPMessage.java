package fm.icelink;

import java.util.ArrayList;

/**
 * A whole session description (RFC 4566): origin, session name, optional connection data, session
 * attributes and media sections. Offers and answers travel as its text.
 */
public class SDPMessage {
	private SDPOrigin _origin;
	private String _sessionName;
	private SDPConnectionData _connectionData;
	/**
	 * Start and stop time 0: a session with no bounded time.
	 */
	private String _timing = "0 0";
	private ArrayList<SDPAttribute> _sessionAttributes = new ArrayList<SDPAttribute> ();
	private ArrayList<SDPMediaDescription> _mediaDescriptions = new ArrayList<SDPMediaDescription> ();

	public SDPMessage (SDPOrigin origin, String sessionName) {
		_origin = origin;
		_sessionName = sessionName;
	}

	public void addMediaDescription (SDPMediaDescription mediaDescription) {
		_mediaDescriptions.add (mediaDescription);
	}

	/** The media sections in the order of their m= lines. */
	public SDPMediaDescription[] getMediaDescriptions () {
		return _mediaDescriptions.toArray (new SDPMediaDescription[0]);
	}

	/** The attributes before the first m= line. */
	public SDPAttribute[] getSessionAttributes () {
		return _sessionAttributes.toArray (new SDPAttribute[0]);
	}

	/** The text with CRLF line ends: v=, o=, s=, c=, t=, the session attributes, then each media section. */
	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder ();
		// The version is always written as 0, the one RFC 4566 defines.
		sb.append ("v=0\r\no=").append (_origin).append ("\r\ns=").append (_sessionName).append ("\r\n");
		if (_connectionData != null) {
			sb.append ("c=").append (_connectionData).append ("\r\n");
		}
		// Written even when parsing found no t= line, as the "0 0" default.
		sb.append ("t=").append (_timing).append ("\r\n");
		for (SDPAttribute attribute : _sessionAttributes) {
			sb.append (attribute).append ("\r\n");
		}
		// Each media section ends its own lines in CRLF, so nothing is added between them.
		for (SDPMediaDescription mediaDescription : _mediaDescriptions) {
			sb.append (mediaDescription);
		}
		return sb.toString ();
	}

	/**
	 * Reads a session description with CRLF or LF line ends. A line that is not "x=value", a
	 * missing o= line, or a malformed o=, c=, m= or known a= line throws. Lines of other types
	 * (i=, b=, k=, ...) are skipped.
	 */
	public static SDPMessage parse (String s) throws Exception {
		SDPOrigin origin = null;
		// Defaults for lines the text leaves out: s= becomes "-", t= becomes "0 0".
		String sessionName = "-";
		String timing = "0 0";
		SDPConnectionData connectionData = null;
		ArrayList<SDPAttribute> sessionAttributes = new ArrayList<SDPAttribute> ();
		ArrayList<SDPMediaDescription> mediaDescriptions = new ArrayList<SDPMediaDescription> ();
		SDPMediaDescription current = null;
		// Splitting on LF and trimming each line also strips the CR of CRLF ends.
		for (String rawLine : s.split ("\n")) {
			String line = rawLine.trim ();
			if (line.length () == 0) {
				continue;
			}
			// A one-character line, or one whose second character is not '=', throws, so "a = x"
			// is rejected.
			if (line.length () < 2 || line.charAt (1) != '=') {
				throw new Exception ("Malformed SDP line: " + line);
			}
			String value = line.substring (2);
			// A repeated o=, s= or t= line replaces the earlier one.
			switch (line.charAt (0)) {
				case 'o': origin = SDPOrigin.parse (value); break;
				case 's': sessionName = value; break;
				case 't': timing = value; break;
				case 'm':
					// Every later c= and a= line belongs to this section until the next m= line.
					current = new SDPMediaDescription (SDPMedia.parse (value));
					mediaDescriptions.add (current);
					break;
				case 'c':
					// Before the first m= line, c= is session-level.
					if (current == null) {
						connectionData = SDPConnectionData.parse (value);
					} else {
						current.setConnectionData (SDPConnectionData.parse (value));
					}
					break;
				case 'a':
					if (current == null) {
						sessionAttributes.add (SDPAttribute.parse (value));
					} else {
						current.addMediaAttribute (SDPAttribute.parse (value));
					}
					break;
			}
		}
		// Checked only after all lines are read, so o= may appear anywhere.
		if (origin == null) {
			throw new Exception ("SDP message has no origin (o=) line.");
		}
		SDPMessage message = new SDPMessage (origin, sessionName);
		// Set directly because the constructor takes only origin and session name; the lists are
		// taken as built, not copied.
		message._connectionData = connectionData;
		message._timing = timing;
		message._sessionAttributes = sessionAttributes;
		message._mediaDescriptions = mediaDescriptions;
		return message;
	}
}
