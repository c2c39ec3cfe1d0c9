/*
 * Checks standalone behavior of the WebSync argument classes, without a server. It covers how
 * failure args split a "code::text" server error, the default retry backoff sequence, and the rule
 * that published data must already be JSON.
 */
package fm.websync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ArgsTest {
	@Test
	public void failureArgsReadCodeAndTextFromServerError() {
		ConnectFailureArgs args = new ConnectFailureArgs();
		args.setException(new Exception("401::Unauthorized"));
		// A numeric code before "::" yields both parts. A non-numeric code gives -1 and the text.
		// No separator gives -1 and the whole message. No exception gives a null message.
		assertEquals(401, args.getErrorCode());
		assertEquals("Unauthorized", args.getErrorMessage());
		args.setException(new Exception("x::Bad"));
		assertEquals(-1, args.getErrorCode());
		assertEquals("Bad", args.getErrorMessage());
		args.setException(new Exception("Bad"));
		assertEquals(-1, args.getErrorCode());
		assertEquals("Bad", args.getErrorMessage());
		args.setException(null);
		assertNull(args.getErrorMessage());
	}

	@Test
	public void defaultRetryBackoffDoubles() {
		RetryBackoffCallback backoff = new ConnectArgs().getRetryBackoff();
		BackoffArgs args = new BackoffArgs();
		int[] timeouts = new int[4];
		for (int i = 0; i < timeouts.length; i++) {
			args.setIndex(i);
			// Each call gets its index and the timeout the previous call returned. The result 500,
			// 1000, 2000, 4000 shows that the default starts at 500 and doubles each time.
			timeouts[i] = backoff.invoke(args);
			args.setLastTimeout(timeouts[i]);
		}
		assertEquals("[500, 1000, 2000, 4000]", java.util.Arrays.toString(timeouts));
	}

	@Test
	public void publishedDataMustBeJson() throws Exception {
		assertEquals("\"hello\"", new PublishArgs("/chat", "\"hello\"").getDataJson());
		try {
			// A bare word is not valid JSON, so the constructor must throw before fail is reached.
			new PublishArgs("/chat", "hello");
			fail();
		} catch (Exception expected) {
		}
	}
}
