package fm.icelink.webrtc;

/** How forward error correction spreads its FEC packets over the media packets: against loss of single packets, or of runs of packets. */
public enum FecMaskType {
	/** Each FEC packet protects a block of neighbouring media packets. */
	Random,
	/** The FEC packets take the media packets in turn, so a run of lost packets falls on different FEC packets. */
	Bursty
}
