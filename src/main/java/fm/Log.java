package fm;

/** The libraries' logging facade: messages go to the provider set with {@link #setProvider}, or nowhere. */
public class Log {
	private static volatile LogProvider provider;

	public static void setProvider (LogProvider value) {
		provider = value;
	}

	private static boolean isEnabled (LogLevel level) {
		LogProvider p = provider;
		return p != null && p.isEnabled (level);
	}

	private static void write (LogLevel level, String message, Exception exception) {
		LogProvider p = provider;
		if (p != null) {
			p.dispatch (level, message, exception);
		}
	}

	public static boolean getIsDebugEnabled () {
		return isEnabled (LogLevel.Debug);
	}

	public static boolean getIsInfoEnabled () {
		return isEnabled (LogLevel.Info);
	}

	public static boolean getIsWarnEnabled () {
		return isEnabled (LogLevel.Warn);
	}

	public static boolean getIsErrorEnabled () {
		return isEnabled (LogLevel.Error);
	}

	public static void debug (String message) {
		write (LogLevel.Debug, message, null);
	}

	public static void debug (String message, Exception exception) {
		write (LogLevel.Debug, message, exception);
	}

	public static void info (String message) {
		write (LogLevel.Info, message, null);
	}

	public static void warn (String message) {
		write (LogLevel.Warn, message, null);
	}

	public static void warn (String message, Exception exception) {
		write (LogLevel.Warn, message, exception);
	}

	public static void error (String message) {
		write (LogLevel.Error, message, null);
	}

	public static void error (String message, Exception exception) {
		write (LogLevel.Error, message, exception);
	}

	public static void fatal (String message) {
		write (LogLevel.Fatal, message, null);
	}

	public static void fatal (String message, Exception exception) {
		write (LogLevel.Fatal, message, exception);
	}

	/** Formats with {@link StringExtensions#format} only when the level is enabled. */
	public static void debugFormat (String format, String... args) {
		if (getIsDebugEnabled ()) {
			debug (StringExtensions.format (format, (Object[]) args));
		}
	}

	public static void infoFormat (String format, String... args) {
		if (getIsInfoEnabled ()) {
			info (StringExtensions.format (format, (Object[]) args));
		}
	}

	public static void warnFormat (String format, String... args) {
		if (getIsWarnEnabled ()) {
			warn (StringExtensions.format (format, (Object[]) args));
		}
	}

	public static void errorFormat (String format, String... args) {
		if (getIsErrorEnabled ()) {
			error (StringExtensions.format (format, (Object[]) args));
		}
	}
}
