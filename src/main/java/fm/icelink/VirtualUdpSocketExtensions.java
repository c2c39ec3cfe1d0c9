package fm.icelink;

import fm.Dynamic;

/** Marks the args of a send or receive with the VirtualUdpSocket that raised them. */
class VirtualUdpSocketExtensions {
	private static final String Key = "fm.icelink.virtualSocket";

	public static void setVirtualSocket (Dynamic args, VirtualUdpSocket value) {
		args.setDynamicValue (Key, value);
	}
}
