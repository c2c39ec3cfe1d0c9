package fm;

import java.util.ArrayList;
import java.util.Collections;

/** ArrayList helpers with .NET List semantics. */
public class ArrayListExtensions {
	/** Returns the list itself, so changes through the result affect the original. */
	public static <T> ArrayList<T> getItem (ArrayList<T> list) {
		return list;
	}

	public static <T> int getCount (ArrayList<T> list) {
		return list.size ();
	}

	public static <T> void addRange (ArrayList<T> list, T[] items) {
		Collections.addAll (list, items);
	}

	public static <T> void insert (ArrayList<T> list, int index, T item) {
		// index may equal the size, which appends; beyond that it throws
		// IndexOutOfBoundsException.
		list.add (index, item);
	}

	public static <T> void removeAt (ArrayList<T> list, int index) {
		// The int parameter selects remove(int), so this removes by position even in a list of
		// Integer.
		list.remove (index);
	}
}
