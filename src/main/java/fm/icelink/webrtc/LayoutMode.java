package fm.icelink.webrtc;

/** How a layout places the local video against the remote videos: floating over them, with the remotes floating over it, in a block beside them, or inline in the same grid. */
public enum LayoutMode {
	/**
	 * FloatLocal is the mode of the Facetime preset.
	 */
	FloatLocal,
	FloatRemote,
	Block,
	Inline
}
