/*
 * Sorts an ArrayList in place by quicksort with a caller-supplied comparison. quickSort recurses
 * on index ranges, partition places the middle pivot, and swap exchanges two slots through
 * ArrayListExtensions.getItem.
 */
package fm.icelink;

import fm.ArrayListExtensions;
import fm.DoubleFunction;

import java.util.ArrayList;

public class Sort
{
	/** @exclude */
	private static <T> int partition(ArrayList<T> items, int startIndex, int stopIndex, int pivotIndex, DoubleFunction<T,T,CompareResult> compare)
	{
		Object pivotValue = ArrayListExtensions.getItem(items).get(pivotIndex);
		// The pivot sits at stopIndex during the scan and is then swapped into storeIndex, its
		// final position.
		Sort.swap(items, pivotIndex, stopIndex);
		int storeIndex = startIndex;
		for (int i = startIndex; i < stopIndex; i++)
		{
			// Only Negative results move left, so equal elements stay right of the pivot and order
			// among equals is not kept.
			if (compare.invoke(ArrayListExtensions.getItem(items).get(i), (T)pivotValue)  == CompareResult.Negative)
			{
				Sort.swap(items, i, storeIndex);
				storeIndex++;
			}
		}
		Sort.swap(items, storeIndex, stopIndex);
		return storeIndex;
	}

	/** @exclude */
	public static <T> void quickSort(ArrayList<T> items, DoubleFunction<T,T,CompareResult> compare)
	{
		// An empty list gives stopIndex -1, so the range check ends at once.
		Sort.quickSort(items, 0, ArrayListExtensions.getCount(items) - 1, compare);
	}

	/** @exclude */
	private static <T> void quickSort(ArrayList<T> items, int startIndex, int stopIndex, DoubleFunction<T,T,CompareResult> compare)
	{
		if (startIndex < stopIndex)
		{
			// For start 2 and stop 7 the pivot is 5/2+2 = 4, and this form cannot overflow as
			// start+stop might.
			int pivotIndex = (stopIndex - startIndex) / 2 + startIndex;
			pivotIndex = Sort.<T>partition(items, startIndex, stopIndex, pivotIndex, compare);
			Sort.quickSort(items, startIndex, pivotIndex - 1, compare);
			Sort.quickSort(items, pivotIndex + 1, stopIndex, compare);
		}
	}

	/** @exclude */
	private static <T> void swap(ArrayList<T> items, int index1, int index2)
	{
		T temp = ArrayListExtensions.getItem(items).get(index1);
		ArrayListExtensions.getItem(items).set(index1, ArrayListExtensions.getItem(items).get(index2));
		ArrayListExtensions.getItem(items).set(index2, temp);
	}
}
