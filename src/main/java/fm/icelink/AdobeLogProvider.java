package fm.icelink;

import com.adobe.fre.FREContext;

import fm.Log;
import fm.LogLevel;
import fm.LogProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * An ActionScript log provider.
 */
public class AdobeLogProvider extends LogProvider {
    static {
        // Loading this class installs it as the global log provider at Debug level.
        Log.setProvider(new AdobeLogProvider(LogLevel.Debug));
    }

    // Contexts.
    private static List<FREContext> contexts = new ArrayList<FREContext>();
    /**
     * Guards contexts; every read and change of the list holds this lock.
     */
    private static Object contextsLock = new Object();

    /**
     * Initializes a new instance of the AdobeLogProvider class.
     *
     * @param level The level.
     */
    private AdobeLogProvider(LogLevel level) {
        setLevel(level);
    }

    /**
     * Gets the first registered context, or null if there is none; log
     * messages are dropped while no context is registered.
     *
     * @return The context.
     */
    private static FREContext getContext() {
        // Reentrant when called from log or writeLine, which already hold the same lock.
        synchronized (contextsLock) {
            FREContext context;
            if (contexts.size() > 0) {
                context = contexts.get(0);
            }
            else {
                context = null;
            }
            return context;
        }
    }

    /**
     * Adds a context.
     */
    public static void addContext(FREContext context) {
        synchronized (contextsLock) {
            contexts.add(context);
        }
    }

    /**
     * Remove a context.
     */
    public static void removeContext(FREContext context) {
        synchronized (contextsLock) {
            contexts.remove(context);
        }
    }

    /**
     * Sends a message to the log provider.
     *
     * @param level   The log level.
     * @param message The message.
     */
    @Override
    protected void log(LogLevel level, String message) {
        // The lock is held during dispatch so the context cannot be removed between lookup and
        // use.
        synchronized (contextsLock) {
            FREContext context = getContext();
            if (context != null) {
                // The payload is "level|message", e.g. "2|Started", using the level's assigned
                // number.
                context.dispatchStatusEventAsync("log", String.format("%d|%s", level.getAssignedValue(), message));
            }
        }
    }

    /**
     * Sends a message to the log provider.
     *
     * @param level     The log level.
     * @param message   The message.
     * @param exception An exception to write.
     */
    @Override
    protected void log(LogLevel level, String message, Exception exception) {
        StringWriter string = new StringWriter();
        // The stack trace is appended beneath the message so it is sent as one event.
        exception.printStackTrace(new PrintWriter(string));
        log(level, String.format("%s\n%s", message, string.toString()));
    }

    /**
     * Writes a log line.
     *
     * @param line A line.
     */
    @Override
    public void writeLine(final String line) {
        synchronized (contextsLock) {
            FREContext context = getContext();
            if (context != null) {
                context.dispatchStatusEventAsync("writeLine", line);
            }
        }
    }

}
