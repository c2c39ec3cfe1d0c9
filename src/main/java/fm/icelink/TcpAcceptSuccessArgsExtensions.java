package fm.icelink;

import fm.TcpAcceptSuccessArgs;

/** The virtual socket that a VirtualTcpSocket accepted, carried in the accept's success args. */
class TcpAcceptSuccessArgsExtensions {
	/**
	 * Key in the args' dynamic values; it must differ from any other key kept on the same args.
	 */
	private static final String Key = "fm.icelink.virtualAcceptSocket";

	public static VirtualTcpSocket getVirtualAcceptSocket (TcpAcceptSuccessArgs args) {
		return (VirtualTcpSocket)args.getDynamicValue (Key);
	}

	/**
	 * Package-private: only this package attaches the socket, while readers outside can still get
	 * it.
	 */
	static void setVirtualAcceptSocket (TcpAcceptSuccessArgs args, VirtualTcpSocket value) {
		args.setDynamicValue (Key, value);
	}
}
