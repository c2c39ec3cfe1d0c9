package fm;

import java.util.Timer;

/** A timeout timer which supports starting and stopping a timer. */
public class TimeoutTimer extends BaseTimeoutTimer
{
    /** An object used as a mutex. */
    private Object lock = new Object();

    /** The timer. */
    private Timer timer;

    /** The timeout interval. */
    private int timeout = 0;

    /** The optional callback delegate. */
    private SingleAction<Object> callback;

    /** The optional state to pass to the callback. */
    private Object state;

    public TimeoutTimer(SingleAction<Object> callback, Object state)
    {
        this.callback = callback;
        this.state = state;
    }

    /**
     * Starts the timeout timer for the specified timeout value.
     *
     * @param timeout
     * The timeout value.
     */
    @Override
    public void start(int timeout) throws Exception
    {
        synchronized (this.lock)
        {
            // Are we already active?
            if (this.timer != null)
            {
                // A timer may only run once at a time; call stop before starting again.
                throw new Exception("Timer is currently active.");
            }
            // We cannot handle a timeout less than 0.
            this.timeout = timeout;
            // The unclamped value is kept in the field so onTimeout can tell a negative start
            // apart; the schedule itself never gets a negative delay, for example -5 becomes 0.
            timeout = MathAssistant.max(0, timeout);

            // Create the timer.
            this.timer = new Timer();

            // We are about to start.
            this.timer.schedule(new TimeoutTask(this), timeout);
        }
    }

    /**
     * Stops the timer, if currently active.
     *
     * @return
     * true if the process completed successfully; otherwise false.
     */
    @Override
    public boolean stop()
    {
        // Returns false when nothing was running, which onTimeout uses to skip the callback after
        // a prior stop.
        synchronized (this.lock)
        {
            // Are we inactive?
            if (this.timer == null)
            {
                // No action is required.
                return false;
            }

            // Disable the timer and set it to null.
            this.timer.cancel();
            // Clearing the field marks the timer inactive, allowing start to be called again.
            this.timer = null;

            return true;
        }
    }

    /** Invokes the callback action if it has been set and the timer has not been stopped or canceled. */
    final void onTimeout()
    {
        // Shares the lock with stop, so a concurrent stop either runs first and suppresses the
        // callback or runs after it.
        synchronized (lock)
        {
            // If we were not canceled.
            if (this.timeout >= 0)
            {
                // Stop the timer.
                boolean stopped = this.stop();

                // Notify the callback, if it exists.
                if ((stopped) && (this.callback != null))
                {
                    // The callback runs under the lock, so calling start or stop from inside it on
                    // another thread would wait until it returns.
                    this.callback.invoke(state);
                }
            }
        }
    }
}
