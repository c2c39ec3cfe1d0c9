package fm;

import java.util.Arrays;

/**
 * Keeps a growable list of floats in an array whose first count slots are in use. Public methods
 * pass work to private helpers, catching any exception and logging it through Log.error instead of
 * throwing. Growth doubles the array through allocateCapacity.
 */
public class FloatCollection {
	/**
	 * Null until the first add; slots at or past count are spare.
	 */
	private float[] items;
	private int count;

	public void add (float value) {
		try {
			appendFloat (value);
		} catch (Exception ex) {
			Log.error ("Could not add(float).", ex);
		}
	}

	public void addRange (float[] array) {
		if (array != null) {
			try {
				appendRange (array, array.length);
			} catch (Exception ex) {
				Log.error ("Could not addRange(float[]).", ex);
			}
		}
	}

	public void addRange (FloatCollection list) {
		if (list != null) {
			try {
				appendRange (list.items, list.count);
			} catch (Exception ex) {
				Log.error ("Could not addRange(FloatCollection).", ex);
			}
		}
	}

	public FloatCollection () {
	}

	public FloatCollection (float[] collection) {
		addRange (collection);
	}

	public float get (int index) {
		// Gives 0 when nothing is stored or the index is past the backing array.
		return (items == null) || (index >= items.length) ? 0 : items [index];
	}

	public int getCount () {
		return count;
	}

	public float[] getRange (int index, int count) {
		return Arrays.copyOfRange (items, index, index + count);
	}

	public void insertRange (int index, float[] array) {
		if (array != null) {
			try {
				insertRangeInternal (array, array.length, index);
			} catch (Exception ex) {
				Log.error ("Could not insertRange(int,float[]).", ex);
			}
		}
	}

	public void insertRange (int index, FloatCollection list) {
		if (list != null) {
			try {
				insertRangeInternal (list.items, list.count, index);
			} catch (Exception ex) {
				Log.error ("Could not insertRange(int,FloatCollection).", ex);
			}
		}
	}

	public void removeRange (int index, int count) {
		try {
			removeRangeInternal (count, index);
		} catch (Exception ex) {
			Log.error ("Could not removeRange(int,int).", ex);
		}
	}

	public float[] toArray () {
		if (items == null) {
			return new float[] {
			};
		} else if (items.length == count) {
			return items;
		} else {
			return getRange (0, count);
		}
	}

	private void appendFloat (float value) {
		if (items == null) {
			// The first float starts a 4-slot array.
			items = new float[4];
			items [0] = value;
			count = 1;
		} else {
			int newLength = count + 1;
			if (newLength > items.length) {
				float[] newItems = allocateCapacity (newLength);
				// Only existing floats move; the new one is written at slot count.
				System.arraycopy (items, 0, newItems, 0, items.length);
				items = newItems;
			}
			items [count] = value;
			++count;
		}
	}

	private void appendRange (float[] array, int appended) {
		if (array != null) {
			if (items == null) {
				// On first use the caller's values are copied into a new array, so nothing is
				// shared with the source.
				items = Arrays.copyOf (array, appended);
				count = appended;
			} else {
				int newLength = count + appended;
				if (newLength > items.length) {
					float[] newItems = allocateCapacity (newLength);
					System.arraycopy (items, 0, newItems, 0, items.length);
					items = newItems;
				}
				System.arraycopy (array, 0, items, count, appended);
				count += appended;
			}
		}
	}

	/**
	 * totalBefore is where the new floats go; the ones from it onward move right by inserted.
	 */
	private void insertRangeInternal (float[] array, int inserted, int totalBefore) {
		if (array != null) {
			if (items == null) {
				items = array;
				count = inserted;
			} else {
				int totalAfter = count - totalBefore;
				int newLength = count + inserted;
				if (newLength > items.length) {
					float[] newItems = allocateCapacity (newLength);
					System.arraycopy (items, 0, newItems, 0, totalBefore);
					System.arraycopy (array, 0, newItems, totalBefore, inserted);
					System.arraycopy (items, totalBefore, newItems, totalBefore + inserted, totalAfter);
					items = newItems;
				} else {
					// The tail moves before the new floats are written; inserting 2 at index 2
					// into [p,q,r] moves r to slot 4, then fills slots 2..3.
					System.arraycopy (items, totalBefore, items, totalBefore + inserted, totalAfter);
					System.arraycopy (array, 0, items, totalBefore, inserted);
				}
				count += inserted;
			}
		}
	}

	private void removeRangeInternal (int removed, int totalBefore) {
		if (items != null) {
			// Floats behind the removed block slide left over it; removing 1 at index 1 from
			// [p,q,r] leaves [p,r] with count 2.
			int totalAfter = count - (totalBefore + removed);
			System.arraycopy (items, totalBefore + removed, items, totalBefore, totalAfter);
			count -= removed;
		}
	}

	private float[] allocateCapacity (int capacity) {
		// Doubles from the current length, at least 1, until capacity fits: a length of 8 needing
		// 20 grows 8, 16, 32.
		int newMultiplier = Math.max (items.length, 1);
		while (newMultiplier < capacity) {
			newMultiplier *= 2;
		}
		return new float[newMultiplier];
	}
}
