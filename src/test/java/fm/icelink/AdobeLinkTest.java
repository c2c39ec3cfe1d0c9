/*
 * Drives the native extension through AirHost, whose call invokes a context function by name and
 * whose context and events expose what the context raised. One test checks the function table and
 * round trips through getter and setter pairs. Another checks that wrong calls are logged and
 * change nothing. A third checks that two linked contexts raise their init and up events. Each
 * test disposes or closes its contexts in a finally block.
 */
package fm.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import airhost.AirHost;

public class AdobeLinkTest {
	@Test
	public void theFunctionTableHoldsEveryFunctionAndEachReachesItsLinkMember () throws Exception {
		AirHost h = new AirHost ("a", new AdobeExtension ());
		try {
			Map<String, FREFunction> functions = h.functions;
			assertEquals (33, functions.size ());
			for (Map.Entry<String, FREFunction> e : functions.entrySet ()) {
				String key = e.getKey ();
				// Each function's class is named after its key with the first letter capitalised,
				// which ties every entry to its own implementation class.
				assertEquals (Character.toUpperCase (key.charAt (0)) + key.substring (1), e.getValue ().getClass ().getSimpleName ());
			}
			Object[][] values = { { "SuppressPrivateCandidates", true }, { "SuppressPublicCandidates", true },
				{ "SuppressRelayCandidates", true }, { "RtpPortMin", 5000 }, { "RtpPortMax", 6000 }, { "RelayUsername", "user" },
				{ "RelayRealm", "realm" }, { "RelayPassword", "pass" }, { "CandidateMode", CandidateMode.Early.getAssignedValue () },
				{ "EarlyCandidatesTimeout", 700 }, { "Streams", AirHost.STREAMS } };
			for (Object[] v : values) {
				assertNull (h.call ("set" + v[0], v[1]));
				FREObject got = h.call ("get" + v[0]);
				// The getter's result is read with the accessor that matches the value's type:
				// bool, int, or string otherwise.
				assertEquals (v[0].toString (), v[1], v[1] instanceof Boolean ? (Object) got.getAsBool () : v[1] instanceof Integer ? (Object) got.getAsInt () : got.getAsString ());
			}
			FREArray servers = FREArray.newArray (2);
			servers.setObjectAt (0, FREObject.newObject ("127.0.0.1:3478"));
			servers.setObjectAt (1, FREObject.newObject ("localhost:3479"));
			// Server addresses go in as an FREArray of host:port strings and come back as an array
			// in the same order.
			h.call ("setServerAddresses", servers);
			FREArray got = (FREArray) h.call ("getServerAddresses");
			assertEquals (2, got.getLength ());
			assertEquals ("localhost:3479", got.getObjectAt (1).getAsString ());
		} finally {
			h.context.dispose ();
		}
	}

	@Test
	public void missingOrWronglyTypedArgumentsAreLoggedAndLeaveTheLinkAsItWas () throws Exception {
		// An unrecognised context type gives a null context.
		assertNull (new AdobeExtension ().createContext ("Other"));
		AirHost h = new AirHost ("a", new AdobeExtension ());
		try {
			int portMin = h.call ("getRtpPortMin").getAsInt ();
			// Each entry is a function name followed by its arguments, and each call lacks an
			// argument or passes one of the wrong type or form.
			Object[][] calls = { { "setRtpPortMin" }, { "setRtpPortMin", "5000" }, { "setServerAddresses", "127.0.0.1:3478" },
				{ "setStreams", "not json" }, { "createInternal", "{}", "yes", "created", "failed" }, { "receiveRTP" } };
			for (Object[] c : calls) {
				Object[] args = new Object[c.length - 1];
				System.arraycopy (c, 1, args, 0, args.length);
				assertNull (h.call ((String) c[0], args));
				assertTrue (c[0].toString (), logged (h, "4|Could not call Link." + c[0] + "."));
			}
			// The failed setters leave things as they were: the port is unchanged, and no server
			// addresses were ever set.
			assertEquals (portMin, h.call ("getRtpPortMin").getAsInt ());
			assertNull (h.call ("getServerAddresses"));
		} finally {
			h.context.dispose ();
		}
	}

	@Test
	public void twoContextsLinkUpThroughTheirFunctions () throws Exception {
		AirHost[] hosts = AirHost.link (new AdobeExtension ());
		try {
			// The first host reports true on init and the second false; both see the link come up
			// with the PCMU stream.
			assertEquals ("true", hosts[0].events.get ("onInit"));
			assertEquals ("false", hosts[1].events.get ("onInit"));
			for (AirHost h : hosts) {
				Stream[] up = Stream.fromJsonMultiple (h.events.get ("onUp"));
				assertEquals ("PCMU", up[0].getFormat ().getEncodingName ());
			}
		} finally {
			for (AirHost h : hosts) {
				h.close ();
			}
		}
	}

	/** Takes the context's events until a log event that starts with the prefix; false if none comes. */
	private static boolean logged (AirHost h, String prefix) throws InterruptedException {
		String[] e;
		// Each poll waits up to five seconds. Events that do not match are taken off the queue and
		// lost, so the next check starts after them.
		while ((e = h.context.getStatusEvents ().poll (5, TimeUnit.SECONDS)) != null) {
			if (e[0].equals ("log") && e[1].startsWith (prefix)) {
				return true;
			}
		}
		return false;
	}
}
