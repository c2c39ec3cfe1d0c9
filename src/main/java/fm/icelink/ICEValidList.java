package fm.icelink;

import java.util.ArrayList;

/**
 * The valid list of a component (RFC 5245 7.1.3.2.2): the candidate pairs whose checks have
 * succeeded, in the order they were found. Readers get a snapshot array.
 */
class ICEValidList {
	/**
	 * Guarded by its own monitor, since checks can add pairs while other threads read the list.
	 */
	private ArrayList<ICECandidatePair> _candidatePairs = new ArrayList<ICECandidatePair> ();

	public void addCandidatePair (ICECandidatePair candidatePair) {
		synchronized (_candidatePairs) {
			_candidatePairs.add (candidatePair);
		}
	}

	public ICECandidatePair[] getCandidatePairs () {
		synchronized (_candidatePairs) {
			// The copy is taken under the lock, so callers can iterate it while checks add more
			// pairs.
			return _candidatePairs.toArray (new ICECandidatePair[0]);
		}
	}

	/** True once a pair of the list has been nominated. */
	public boolean getHasNominated () {
		// Runs over a snapshot, so pairs added during the loop are not seen.
		for (ICECandidatePair candidatePair : getCandidatePairs ()) {
			if (candidatePair.getNominated ()) {
				return true;
			}
		}
		return false;
	}
}
