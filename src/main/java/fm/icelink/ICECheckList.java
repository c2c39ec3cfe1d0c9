/*
 * Keeps a check list's candidate pairs behind one lock and finds pairs or candidates in it by
 * equality or by address and port, alongside a state value set from outside.
 */
package fm.icelink;

import fm.StringBuilderExtensions;
import fm.StringExtensions;

import java.util.ArrayList;

class ICECheckList {
	private ArrayList<ICECandidatePair> __candidatePairs = new ArrayList<ICECandidatePair>();
	/**
	 * Guards every read and write of the pair list; the state field is not covered by it.
	 */
	private Object __candidatePairsLock = new Object();

	private ICECheckListState _state;

	public void addCandidatePair(ICECandidatePair candidatePair) {
		synchronized (__candidatePairsLock) {
			__candidatePairs.add(candidatePair);
		}
	}

	/**
	 * Returns the first stored pair that equals the argument, meaning the same local and remote
	 * candidates, or null if there is none.
	 */
	public ICECandidatePair findMatchingCandidatePair(ICECandidatePair candidatePair) {
		ICECandidatePair result = null;

		synchronized (__candidatePairsLock) {
			for (ICECandidatePair cp : __candidatePairs) {
				if (cp.equals(candidatePair)) {
					result = cp;
					break;
				}
			}
		}

		return result;
	}

	public ICECandidate findMatchingLocalCandidate(String ipAddress, int port) {
		ICECandidate result = null;

		synchronized (__candidatePairsLock) {
			for (ICECandidatePair cp : __candidatePairs) {
				String foundIPAddress = cp.getLocalCandidate().getIPAddress();
				// Addresses compare by value, with a null address matching only null; the first
				// local candidate matching both address and port wins, and null is returned if
				// none matches.
				if ((foundIPAddress == null ? foundIPAddress == ipAddress : foundIPAddress.equals(ipAddress)) && cp.getLocalCandidate().getPort() == port) {
					result = cp.getLocalCandidate();
					break;
				}
			}
		}

		return result;
	}

	public ICECandidate findMatchingRemoteCandidate(String ipAddress, int port) {
		ICECandidate result = null;

		synchronized (__candidatePairsLock) {
			for (ICECandidatePair cp : __candidatePairs) {
				String foundIPAddress = cp.getRemoteCandidate().getIPAddress();
				// Same match as findMatchingLocalCandidate, applied to each pair's remote
				// candidate.
				if ((foundIPAddress == null ? foundIPAddress == ipAddress : foundIPAddress.equals(ipAddress)) && cp.getRemoteCandidate().getPort() == port) {
					result = cp.getRemoteCandidate();
					break;
				}
			}
		}

		return result;
	}

	public ICECandidatePair[] getCandidatePairs() {
		ICECandidatePair[] result = null;

		synchronized (__candidatePairsLock) {
			// Copies the list into an array under the lock, so callers such as toString can
			// iterate without holding it.
			result = __candidatePairs.toArray(new ICECandidatePair[0]);
		}
		return result;
	}

	public ICECheckListState getState() {
		return _state;
	}

	public void setState(ICECheckListState value) {
		_state = value;
	}

	public ICECheckList() {}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		ICECandidatePair[] candidatePairs = this.getCandidatePairs();
		for (ICECandidatePair candidatePair : candidatePairs) {
			StringBuilderExtensions.append(result, StringExtensions.concat(candidatePair.toString(), "\n"));
		}

		// One pair per line with the trailing newline trimmed; an empty list gives an empty
		// string.
		return StringExtensions.trimEnd(result.toString(), new char[] { '\n' });
	}
}
