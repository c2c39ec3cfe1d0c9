package fm;

import java.util.Arrays;

/**
 * Growable byte list; the backing array may be longer than count, and only the first count slots
 * hold values.
 */
public class ByteCollection {

	private byte[] items;

	private int count;

	/**
	 * Errors in the mutators are logged and swallowed, never thrown to the caller.
	 */
	public void add(byte item) {
		try {
			appendElement(item);
		} catch (Exception ex) {
			Log.error("Could not add(byte).", ex);
		}
	}

	public void addRange(byte[] items) {
		if (items != null) {
			try {
				appendRange(items, items.length);
			} catch (Exception ex) {
				Log.error("Could not addRange(byte[]).", ex);
			}
		}
	}

	public void addRange(ByteCollection collection) {
		if (collection != null) {
			try {
				appendRange(collection.items, collection.count);
			} catch (Exception ex) {
				Log.error("Could not addRange(ByteCollection).", ex);
			}
		}
	}

	public ByteCollection() {
	}

	public ByteCollection(byte[] items) {
		addRange(items);
	}

	public byte get(int index) {
		return ((items != null && index < items.length) ? items[index] : 0);
	}

	public int getCount() {
		return (count);
	}

	public byte[] getRange(int index, int count) {
		return (Arrays.copyOfRange(items, index, index + count));
	}

	public void insertRange(int index, byte[] items) {
		if (items != null) {
			try {
				insertRangeAt(items, items.length, index);
			} catch (Exception ex) {
				Log.error("Could not insertRange(int,byte[]).", ex);
			}
		}
	}

	public void insertRange(int index, ByteCollection collection) {
		if (collection != null) {
			try {
				insertRangeAt(collection.items, collection.count, index);
			} catch (Exception ex) {
				Log.error("Could not insertRange(int,ByteCollection).", ex);
			}
		}
	}

	public void removeRange(int index, int count) {
		try {
			removeRangeAt(count, index);
		} catch (Exception ex) {
			Log.error("Could not removeRange(int,int).", ex);
		}
	}

	public byte[] toArray() {
		// When the backing array is exactly full it is returned itself, so writes to the result
		// change the collection.
		return (items == null ? new byte[] { } : (items.length == count ? items : getRange(0, count)));
	}

	private void appendElement(byte obj) {
		if (items == null) {
			// A first single add starts with room for four.
			items = new byte[4];
			items[0] = obj;
			count = 1;
		} else {
			int capacity = count + 1;
			if (capacity > items.length) {
				byte[] newarr = growCapacity(capacity);
				System.arraycopy(items, 0, newarr, 0, items.length);
				items = newarr;
			}
			items[count++] = obj;
		}
	}

	private void appendRange(byte[] items, int count) {
		if (items != null) {
			if (this.items == null) {
				// The first range is copied, so the caller's array is not shared as the backing
				// store.
				this.items = Arrays.copyOf(items, count);
				this.count = count;
			} else {
				int capacity = this.count + count;
				if (capacity > this.items.length) {
					byte[] newarr = growCapacity(capacity);
					System.arraycopy(this.items, 0, newarr, 0, this.items.length);
					this.items = newarr;
				}
				System.arraycopy(items, 0, this.items, this.count, count);
				this.count += count;
			}
		}
	}

	private void insertRangeAt(byte[] items, int count, int index) {
		if (items != null) {
			if (this.items == null) {
				// As in appendRange, the array is copied and index is ignored while the
				// collection is empty.
				this.items = Arrays.copyOf(items, count);
				this.count = count;
			} else {
				// Example: count 5, index 2, three new items gives tailCount 3, tail moved to
				// slots 5 to 7, count 8.
				int tailCount = this.count - index;
				int capacity = this.count + count;
				if (capacity > this.items.length) {
					byte[] newarr = growCapacity(capacity);
					System.arraycopy(this.items, 0, newarr, 0, index);
					System.arraycopy(items, 0, newarr, index, count);
					System.arraycopy(this.items, index, newarr, index + count, tailCount);
					this.items = newarr;
				} else {
					// Shift the tail right before copying the new items in, because both use one
					// array and the tail would be overwritten.
					System.arraycopy(this.items, index, this.items, index + count, tailCount);
					System.arraycopy(items, 0, this.items, index, count);
				}
				this.count += count;
			}
		}
	}

	private void removeRangeAt(int count, int index) {
		if (items != null) {
			int sourceIndex = index + count;
			int tailCount = this.count - sourceIndex;
			// Slides the tail left over the removed slots; slots past the new count keep their old
			// values.
			System.arraycopy(this.items, sourceIndex, this.items, index, tailCount);
			this.count -= count;
		}
	}

	private byte[] growCapacity(int minCapacity) {
		// start from at least 1 so doubling an empty backing array terminates
		int oldCapacity = Math.max(items.length, 1);
		// Example: length 4, minCapacity 9 doubles 4 to 8 to 16.
		while (oldCapacity < minCapacity)
			oldCapacity *= 2;
		return (new byte[oldCapacity]);
	}
}
