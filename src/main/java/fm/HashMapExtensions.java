/*
 * Gives static, dictionary-style helpers over java.util.HashMap, each passing through to one map
 * call or a containsKey check. The add and set helpers share put semantics, and the lookup and
 * removal helpers report with a boolean whether the key was present.
 */
package fm;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

public class HashMapExtensions {
	public static <K, V> int getCount (HashMap<K, V> map) {
		return map.size ();
	}

	public static <K, V> HashMap<K, V> getItem (HashMap<K, V> map) {
		return map;
	}

	public static <K, V> Set<K> getKeys (HashMap<K, V> map) {
		return map.keySet ();
	}

	public static <K, V> Collection<V> getValues (HashMap<K, V> map) {
		return map.values ();
	}

	public static <K, V> void add (HashMap<K, V> map, K key, V value) {
		// Same as set: put replaces any value already stored under key.
		map.put (key, value);
	}

	public static <K, V> void set (HashMap<K, V> map, K key, V value) {
		map.put (key, value);
	}

	public static <K, V> boolean remove (HashMap<K, V> map, K key) {
		boolean b;

		// containsKey decides the result, so a key mapped to null still counts as present and is
		// removed.
		if (!map.containsKey (key)) {
			b = false;
		} else {
			map.remove (key);
			b = true;
		}

		return b;
	}

	public static <K, V> boolean tryGetValue (HashMap<K, V> map, K key, Holder<V> value) {
		boolean b;
		// An absent key leaves the holder unchanged; a key mapped to null sets it to null and
		// returns true.
		if (!map.containsKey (key)) {
			b = false;
		} else {
			value.setValue (map.get (key));
			b = true;
		}

		return b;
	}

	public static <K, V> Enumeration<AbstractMap.SimpleEntry<K, V>> getEnumerator (HashMap<K, V> map) {
		return new HashMapEnumerator (map);
	}

	public static <K, V> Set<K> getAllKeys (HashMap<K, V> map) {
		return map.keySet ();
	}
}
