/*
 * Holds DATA chunks keyed by the decimal string of their TSN, so every lookup, removal and TSN
 * listing converts between long and string. getEarliestTSN picks the oldest TSN even after the
 * 32-bit sequence wraps.
 */
package fm.icelink;

import fm.HashMapExtensions;
import fm.LongExtensions;
import fm.ParseAssistant;

import java.util.HashMap;
import java.util.Iterator;

class SCTPDataQueue
{
	private HashMap<String, SCTPDataChunk> _tsnDATADictionary;

	public void add(SCTPDataChunk dataChunk)
	{
		HashMapExtensions.add(_tsnDATADictionary, LongExtensions.toString(dataChunk.getTSN()), dataChunk);
	}

	public boolean chunkExists(long tsn)
	{
		return _tsnDATADictionary.containsKey(LongExtensions.toString(tsn));
	}

	public SCTPDataChunk getChunk(long tsn)
	{
		return chunkExists(tsn) ? HashMapExtensions.getItem(_tsnDATADictionary).get(LongExtensions.toString(tsn)) : null;
	}

	public int getCount()
	{
		return HashMapExtensions.getCount(_tsnDATADictionary);
	}

	public long getEarliestTSN()
	{
		// An empty queue yields -1, which is outside the valid TSN range.
		long earliestTSN = -1;
		if (HashMapExtensions.getCount(_tsnDATADictionary) == 0)
		{
			earliestTSN = -1;
		}
		else
		{
			long currentTSN;
			earliestTSN = 4294967295L;
			long overallEarliestTSN = 4294967295L;
			boolean foundLowerHalfEarliestTSN = false;
			boolean foundHigherHalfEarliestTSN = false;

			for (String key : HashMapExtensions.getKeys(_tsnDATADictionary))
			{
				currentTSN = ParseAssistant.parseLongValue(key);
				if (overallEarliestTSN > currentTSN)
				{
					overallEarliestTSN = currentTSN;
				}

				// Among TSNs above 3435973836, keep the smallest. Example: keys 4294967290, 5 and
				// 10 set both flags and return 4294967290, while keys 5 and 10 alone fall back to
				// the plain minimum of 5.
				if (currentTSN > 3435973836L && currentTSN <= earliestTSN)
				{
					foundHigherHalfEarliestTSN = true;
					earliestTSN = currentTSN;
				}

				if (currentTSN < 858993459)
				{
					foundLowerHalfEarliestTSN = true;
				}
			}

			// TSNs near both ends of the 32-bit range mean the sequence wrapped around,
			// so the earliest one is the smallest from the top of the range
			if (!foundLowerHalfEarliestTSN || !foundHigherHalfEarliestTSN)
			{
				earliestTSN = overallEarliestTSN;
			}
		}

		return earliestTSN;
	}

	public long[] getTSNs()
	{
		long[] tsnArray = new long[HashMapExtensions.getCount(_tsnDATADictionary)];

		int i = 0;
		// HashMap key order is unspecified, so the returned array is not sorted.
		for (String key : HashMapExtensions.getKeys(_tsnDATADictionary))
		{
			tsnArray[i] = ParseAssistant.parseLongValue(key);
			++i;
		}

		return tsnArray;
	}

	public boolean remove(long tsn)
	{
		return HashMapExtensions.remove(_tsnDATADictionary, LongExtensions.toString(tsn));
	}

	public void removeAll()
	{
		// The TSNs are copied into an array first, so entries are not removed while the key set is
		// being iterated.
		long[] tsns = getTSNs();
		for (long tsn : tsns)
		{
			HashMapExtensions.remove(_tsnDATADictionary, LongExtensions.toString(tsn));
		}
	}

	public SCTPDataQueue()
	{
		_tsnDATADictionary = new HashMap<String, SCTPDataChunk>();
	}
}
