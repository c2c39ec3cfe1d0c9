/*
 * Checks asynchronous name resolution: the callback gets the resolved addresses and the caller's
 * state object, on a thread other than the caller's. Results reach the test thread through a
 * one-slot blocking queue, which the test polls with a timeout.
 */
package fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DnsRequestTest {
	@Test
	public void resolvesLocalhostOnAnotherThread () throws Exception {
		final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]> (1);
		new DnsRequest ("localhost", new DoubleAction<String[], Object> () {
			public void invoke (String[] addresses, Object state) {
				results.add (new Object[] { addresses, state, Thread.currentThread () });
			}
		}, "state").resolve ();
		Object[] result = results.poll (10, TimeUnit.SECONDS);
		String addresses = Arrays.toString ((String[]) result[0]);
		// Either loopback form is accepted, since localhost may resolve to IPv4, IPv6 or both.
		assertTrue (addresses, addresses.contains ("127.0.0.1") || addresses.contains ("0:0:0:0:0:0:0:1"));
		assertEquals ("state", result[1]);
		assertTrue (result[2] != Thread.currentThread ());
	}

	@Test
	public void unknownNameGivesNoAddresses () throws Exception {
		final BlockingQueue<String[]> results = new ArrayBlockingQueue<String[]> (1);
		// The reserved .invalid suffix does not resolve, so the callback should get an empty array
		// rather than null.
		Dns.resolve ("no-such-host.invalid", new DoubleAction<String[], Object> () {
			public void invoke (String[] addresses, Object state) {
				results.add (addresses);
			}
		}, null);
		assertEquals (0, results.poll (30, TimeUnit.SECONDS).length);
	}
}
