package fm;

import java.util.ArrayList;

/**
 * Combines actions into multicast actions, which invoke each of their parts in the order they were
 * added, and removes parts from them again. A null action stands for none.
 */
public class Delegate {
	public static <T> SingleAction<T> combine (SingleAction<T> a, SingleAction<T> b) {
		ArrayList<Object> parts = join (partsOf (a), partsOf (b));
		return parts.isEmpty () ? null : (parts.size () == 1 ? (SingleAction<T>) parts.get (0) : new MulticastSingleAction<T> (parts));
	}

	public static <T> SingleAction<T> remove (SingleAction<T> a, SingleAction<T> b) {
		ArrayList<Object> parts = without (partsOf (a), partsOf (b));
		if (parts == null) {
			return a;
		}
		return parts.isEmpty () ? null : (parts.size () == 1 ? (SingleAction<T>) parts.get (0) : new MulticastSingleAction<T> (parts));
	}

	public static <T1, T2> DoubleAction<T1, T2> combine (DoubleAction<T1, T2> a, DoubleAction<T1, T2> b) {
		ArrayList<Object> parts = join (partsOf (a), partsOf (b));
		return parts.isEmpty () ? null : (parts.size () == 1 ? (DoubleAction<T1, T2>) parts.get (0) : new MulticastDoubleAction<T1, T2> (parts));
	}

	public static <T1, T2> DoubleAction<T1, T2> remove (DoubleAction<T1, T2> a, DoubleAction<T1, T2> b) {
		ArrayList<Object> parts = without (partsOf (a), partsOf (b));
		if (parts == null) {
			return a;
		}
		return parts.isEmpty () ? null : (parts.size () == 1 ? (DoubleAction<T1, T2>) parts.get (0) : new MulticastDoubleAction<T1, T2> (parts));
	}

	private static ArrayList<Object> partsOf (Object action) {
		ArrayList<Object> parts = new ArrayList<Object> ();
		if (action instanceof Multicast) {
			parts.addAll (((Multicast) action).getParts ());
		} else if (action != null) {
			parts.add (action);
		}
		return parts;
	}

	private static ArrayList<Object> join (ArrayList<Object> a, ArrayList<Object> b) {
		a.addAll (b);
		return a;
	}

	/** Removes the last run of b's parts from a, as a multicast delegate does; null when b is not in a. */
	private static ArrayList<Object> without (ArrayList<Object> a, ArrayList<Object> b) {
		for (int i = a.size () - b.size (); i >= 0 && !b.isEmpty (); i--) {
			if (a.subList (i, i + b.size ()).equals (b)) {
				a.subList (i, i + b.size ()).clear ();
				return a;
			}
		}
		return null;
	}

	private interface Multicast {
		ArrayList<Object> getParts ();
	}

	private static class MulticastSingleAction<T> extends SingleAction<T> implements Multicast {
		private final ArrayList<Object> parts;

		MulticastSingleAction (ArrayList<Object> parts) {
			this.parts = parts;
		}

		public ArrayList<Object> getParts () {
			return parts;
		}

		@Override
		public void invoke (T p) {
			for (Object part : parts) {
				((SingleAction<T>) part).invoke (p);
			}
		}
	}

	private static class MulticastDoubleAction<T1, T2> extends DoubleAction<T1, T2> implements Multicast {
		private final ArrayList<Object> parts;

		MulticastDoubleAction (ArrayList<Object> parts) {
			this.parts = parts;
		}

		public ArrayList<Object> getParts () {
			return parts;
		}

		@Override
		public void invoke (T1 p1, T2 p2) {
			for (Object part : parts) {
				((DoubleAction<T1, T2>) part).invoke (p1, p2);
			}
		}
	}
}
