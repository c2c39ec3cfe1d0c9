/*
 * Checks that Delegate.combine chains actions to run in the order they were added and that
 * Delegate.remove drops them one at a time. Each action appends its name and argument to a shared
 * buffer, so the buffer records the call order.
 */
package fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DelegateTest {
	private final StringBuilder calls = new StringBuilder ();

	private SingleAction<String> action (final String name) {
		return new SingleAction<String> () {
			public void invoke (String p) {
				calls.append (name).append (p);
			}
		};
	}

	@Test
	public void combinedActionsRunInOrderUntilRemoved () {
		SingleAction<String> a = action ("a"), b = action ("b"), c = action ("c");
		SingleAction<String> all = Delegate.combine (Delegate.combine (Delegate.combine (null, a), b), c);
		all.invoke ("1");
		assertEquals ("a1b1c1", calls.toString ());

		SingleAction<String> rest = Delegate.remove (all, b);
		calls.setLength (0);
		rest.invoke ("2");
		assertEquals ("a2c2", calls.toString ());
		// With one action left, remove hands back that action itself rather than a wrapper around
		// it.
		assertSame (c, Delegate.remove (rest, a));
		assertSame (rest, Delegate.remove (rest, b));
		assertNull (Delegate.remove (Delegate.remove (rest, a), c));
	}
}
