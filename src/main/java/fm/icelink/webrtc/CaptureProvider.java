package fm.icelink.webrtc;

import fm.LockedRandomizer;

/** Base of the capture providers; holds the packet loss and delay simulation that the remote providers use. */
public abstract class CaptureProvider {
	protected CaptureProvider () {
	}

	/** Decides at random whether to drop a packet, with the given probability in percent. */
	protected boolean shouldDropPacket (int probability) {
		// The same simulation as in AudioRenderProvider.
		return LockedRandomizer.next (100) < probability;
	}

	/** Decides at random whether to delay a packet, with the given probability in percent. */
	protected boolean shouldDelayPacket (int probability) {
		return LockedRandomizer.next (100) < probability;
	}

	/** A random delay in milliseconds, from 0 to the maximum. */
	protected int getPacketDelay (int maximum) {
		// The maximum plus one, so the maximum itself can be drawn.
		return LockedRandomizer.next (maximum + 1);
	}
}
