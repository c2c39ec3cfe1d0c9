package fm.icelink;

/** The media types of an SDP m= line (RFC 4566). */
public class SDPMediaType {
	/**
	 * Plain strings rather than an enum, so a media type not listed here still parses.
	 */
	public static String getAudio () { return "audio"; }
	public static String getVideo () { return "video"; }
	public static String getText () { return "text"; }
	public static String getApplication () { return "application"; }
	public static String getMessage () { return "message"; }
}
