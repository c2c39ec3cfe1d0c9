package fm.icelink.webrtc;

/** One slot of a mixer source's ring: holds a frame until it is read once. */
class AudioMixerSourceBuffer {
	private byte[] _data;

	public synchronized void put (byte[] data) {
		// Overwrites a frame not yet read; only the latest is kept.
		_data = data;
	}

	/** Returns the frame put last and empties the slot, or null when the slot is empty. */
	public synchronized byte[] get () {
		byte[] data = _data;
		_data = null;
		return data;
	}
}
