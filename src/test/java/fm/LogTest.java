/*
 * Drives the static Log facade through a TextLogProvider, which keeps the formatted lines as text
 * and can also pass them to a callback. Log holds its provider statically, so each test clears it
 * afterwards, and later tests do not see a level enabled by an earlier one.
 */
package fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

public class LogTest {
	@After
	public void removeProvider () {
		Log.setProvider (null);
	}

	@Test
	public void messagesAtOrAboveTheLevelReachTheTextProvider () {
		TextLogProvider provider = new TextLogProvider (LogLevel.Info);
		Log.setProvider (provider);
		assertFalse (Log.getIsDebugEnabled ());
		assertTrue (Log.getIsWarnEnabled ());

		Log.debug ("hidden");
		Log.debugFormat ("hidden {0}", "too");
		Log.info ("shown");
		Log.warnFormat ("{0} of {1}", new String[] { "1", "2" });
		Log.error ("failed", new Exception ("why"));

		String[] lines = provider.getText ().split ("\n");
		assertFalse (provider.getText ().contains ("hidden"));
		// Each line is a UTC timestamp, then the level in brackets padded to five characters, then
		// the message.
		assertTrue (lines[0], lines[0].matches ("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\dZ \\[INFO \\] shown"));
		assertTrue (lines[1], lines[1].endsWith ("[WARN ] 1 of 2"));
		assertTrue (lines[2], lines[2].endsWith ("[ERROR] failed"));
		// An error call's exception follows on a line of its own, as its type and message.
		assertEquals ("java.lang.Exception: why", lines[3]);

		final ArrayList<String> seen = new ArrayList<String> ();
		provider.setCallback (new SingleAction<String> () {
			public void invoke (String line) {
				seen.add (line);
			}
		});
		Log.fatal ("last");
		// Two calls: one with the text logged before the callback was set, then one for the fatal
		// line.
		assertEquals (2, seen.size ());
		assertTrue (seen.get (0).startsWith (lines[0]));
		assertTrue (seen.get (1).endsWith ("[FATAL] last"));
		provider.setCallback (null);
		Log.info ("after");
		assertEquals (2, seen.size ());
	}

	@Test
	public void withoutAProviderNothingIsEnabled () {
		Log.error ("nowhere");
		assertFalse (Log.getIsErrorEnabled ());
	}
}
