package fm;

import java.util.AbstractMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Enumerates the entries of a map as key/value pairs. */
public class HashMapEnumerator<K, V> implements Enumeration<AbstractMap.SimpleEntry<K, V>> {
	private final Iterator<Map.Entry<K, V>> iterator;

	public HashMapEnumerator (HashMap<K, V> map) {
		iterator = map.entrySet ().iterator ();
	}

	public boolean hasMoreElements () {
		return iterator.hasNext ();
	}

	public AbstractMap.SimpleEntry<K, V> nextElement () {
		return new AbstractMap.SimpleEntry<K, V> (iterator.next ());
	}
}
