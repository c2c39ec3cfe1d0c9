package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import fm.DoubleFunction;

public class BaseTypesTest {
	@Test
	public void quickSortOrdersByCompareResult () {
		ArrayList<Integer> items = new ArrayList<Integer> (Arrays.asList (5, 3, 9, 3, 0, 7, 1));
		Sort.quickSort (items, new DoubleFunction<Integer, Integer, CompareResult> () {
			public CompareResult invoke (Integer a, Integer b) {
				return a < b ? CompareResult.Negative : a > b ? CompareResult.Positive : CompareResult.Equal;
			}
		});
		assertArrayEquals (new Integer[] { 0, 1, 3, 3, 5, 7, 9 }, items.toArray (new Integer[0]));
	}

	@Test
	public void addressLiteralsAndWildcards () {
		assertTrue (TransportAddress.isIPAddress ("203.0.113.7"));
		assertTrue (TransportAddress.isIPAddress ("2001:db8::1"));
		assertFalse (TransportAddress.isIPAddress ("stun.example.com"));
		assertFalse (TransportAddress.isIPAddress ("256.1.1.1"));
		assertTrue (TransportAddress.isAny ("0.0.0.0"));
		assertTrue (TransportAddress.isAny ("::"));
		assertFalse (TransportAddress.isAny ("::1"));
		assertTrue (new TransportAddress ("10.0.0.1", 3478).equals (new TransportAddress ("10.0.0.1", 3478)));
		assertFalse (new TransportAddress ("10.0.0.1", 3478).equals (new TransportAddress ("10.0.0.1", 3479)));
		assertEquals ("10.0.0.1:3478", new TransportAddress ("10.0.0.1", 3478).toString ());
	}

	@Test
	public void localAddressMatchesItsSubnet () {
		ICELocalAddress v4 = new ICELocalAddress ("192.168.1.10", "255.255.255.0", 1000000000L);
		assertTrue (v4.isLocalAddress ("192.168.1.200"));
		assertFalse (v4.isLocalAddress ("192.168.2.1"));
		assertFalse (v4.isLocalAddress ("2001:db8::1"));
		ICELocalAddress v6 = new ICELocalAddress ("2001:db8:0:1::5", "64", 0L);
		assertTrue (v6.isLocalAddress ("2001:db8:0:1:ffff::1"));
		assertFalse (v6.isLocalAddress ("2001:db8:0:2::5"));
	}

	@Test
	public void foundationHashIsMd5 () throws Exception {
		assertEquals ("900150983cd24fb0d6963f7d28e17f72", fm.BitAssistant.getHexString (Crypto.getMd5Hash ("abc")));
		assertEquals (4, Crypto.secureRandom (4).length);
	}
}
