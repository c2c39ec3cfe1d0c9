package fm;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** Receives the messages of {@link Log} at or above its level and writes them somewhere. */
public abstract class LogProvider {
	private LogLevel level = LogLevel.Info;

	public LogLevel getLevel () {
		return level;
	}

	public void setLevel (LogLevel level) {
		this.level = level;
	}

	/**
	 * The start of a log line: the level in capitals padded to five characters and in brackets,
	 * after a UTC timestamp when asked, for example "2024-05-01 12:00:00Z [WARN ]".
	 */
	public static String getPrefix (LogLevel level, boolean includeTimestamp) {
		String name = StringExtensions.toUpper (level.toString ());
		while (name.length () < 5) {
			name = name + " ";
		}
		String prefix = "[" + name + "]";
		if (includeTimestamp) {
			SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss'Z'");
			format.setTimeZone (TimeZone.getTimeZone ("UTC"));
			prefix = format.format (DateExtensions.getUtcNow ()) + " " + prefix;
		}
		return prefix;
	}

	protected abstract void log (LogLevel level, String message);

	protected abstract void log (LogLevel level, String message, Exception exception);

	public abstract void writeLine (String line);

	/** Hands the message on when its level is at or above this provider's. */
	void dispatch (LogLevel level, String message, Exception exception) {
		if (isEnabled (level)) {
			if (exception == null) {
				log (level, message);
			} else {
				log (level, message, exception);
			}
		}
	}

	boolean isEnabled (LogLevel level) {
		return level.getAssignedValue () >= this.level.getAssignedValue ();
	}
}
