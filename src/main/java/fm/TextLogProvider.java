package fm;

/** A simple log provider which records log text entries into a simple text string. */
public class TextLogProvider extends LogProvider
{
    /** The buffer which stores text entries. */
    private StringBuilder buffer = new StringBuilder();

    /** Optional delegate to invoke when a line is written. */
    private SingleAction<String> callback;

    /** An object used as a mutex. */
    private Object lock = new Object();

    /** Clears all buffered log text and returns the text that was buffered. */
    public String clear()
    {
        // Swaps in a fresh builder under the lock so no line written concurrently is lost between
        // reading the text and resetting it.
        synchronized (this.lock)
        {
            String result = buffer.toString();
            this.buffer = new StringBuilder();
            return result;
        }
    }

    public SingleAction<String> getCallback()
    {
        return callback;
    }

    public String getText()
    {
        synchronized (this.lock)
        {
            return buffer.toString();
        }
    }

    @Override
    protected void log(LogLevel level, String message, Exception exception)
    {
        // The exception is folded into the message as a second line, so it reaches the buffer and
        // callback through the same single-argument path.
        this.log(level, StringExtensions.format("{0}\n{1}", message, exception));
    }

    @Override
    protected void log(LogLevel level, String message)
    {
        this.writeLine(StringExtensions.format("{0} {1}", LogProvider.getPrefix(level, true), message));
    }

    public void setCallback(SingleAction<String> value)
    {
        synchronized (this.lock)
        {
            // Ensure that we notify callbacks of any prior content.
            String existing = this.buffer.toString();

            if (value != null && !StringExtensions.isNullOrEmpty(existing))
            {
                // A trailing newline is dropped because writeLine hands callbacks lines without
                // one; replayed content then matches live lines.
                value.invoke((existing.endsWith("\n") ?
                    StringExtensions.substring(existing, 0, StringExtensions.getLength(existing) - 1) : existing));
            }

            // Assigned only after the replay, inside the lock, so no line can reach the callback
            // both through the replay and live.
            this.callback = value;
        }
    }
    
    /**
     * Initializes a new instance of the {@link TextLogProvider} class.
     */
    public TextLogProvider(LogLevel level)
    {
        super();

        super.setLevel(level);
    }

    /**
     * Initializes a new instance of the {@link TextLogProvider} class.
     */
    public TextLogProvider()
    {
        // Without an explicit level, only warnings and above are recorded.
        this(LogLevel.Warn);
    }

    @Override
    public void writeLine(String line)
    {
        synchronized (this.lock)
        {
            StringBuilderExtensions.append(this.buffer, StringExtensions.concat(line , "\n"));

            if (this.callback != null)
            {
                // Invoked while holding the lock, so a callback that calls back into this provider
                // from another thread will block until it returns.
                this.callback.invoke(line);
            }
        }
    }
}
