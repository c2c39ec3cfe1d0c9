/*
 * Checks TimeoutTimer, which calls its action with its state once the delay has passed. The action
 * queues the state, so the test thread can wait for it with a timeout. A timer can be started
 * again after it fires or after it is stopped, but not while it is running.
 */
package fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimeoutTimerTest {
	private final BlockingQueue<Object> fired = new ArrayBlockingQueue<Object> (4);

	private TimeoutTimer timer (Object state) {
		return new TimeoutTimer (new SingleAction<Object> () {
			public void invoke (Object s) {
				fired.add (s);
			}
		}, state);
	}

	@Test
	public void firesOnceWithItsStateAndCanBeStartedAgain () throws Exception {
		TimeoutTimer timer = timer ("state");
		timer.start (20);
		assertEquals ("state", fired.poll (5, TimeUnit.SECONDS));
		// Once the timer has fired there is nothing left to stop, so stop reports false.
		assertFalse (timer.stop ());
		timer.start (0);
		assertEquals ("state", fired.poll (5, TimeUnit.SECONDS));
		// Nothing more arrives: each start fires only once.
		assertNull (fired.poll (100, TimeUnit.MILLISECONDS));
	}

	@Test
	public void stoppedTimerNeverFires () throws Exception {
		TimeoutTimer timer = timer ("state");
		timer.start (200);
		assertTrue (timer.stop ());
		assertFalse (timer.stop ());
		assertNull (fired.poll (400, TimeUnit.MILLISECONDS));
	}

	@Test (expected = Exception.class)
	public void startingARunningTimerThrows () throws Exception {
		TimeoutTimer timer = timer (null);
		timer.start (10000);
		try {
			timer.start (10000);
		} finally {
			// Stops the timer so its pending callback does not outlive the test.
			timer.stop ();
		}
	}
}
