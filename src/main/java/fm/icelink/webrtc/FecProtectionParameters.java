package fm.icelink.webrtc;

/** Settings of a FecProducer: how many frames one batch of FEC packets covers, and how the FEC packets spread over the media packets. */
public class FecProtectionParameters {
	/**
	 * One frame per batch by default; FecProducer treats values below 1 as 1.
	 */
	private int _maxFecFrames = 1;
	private FecMaskType _fecMaskType = FecMaskType.Random;

	public FecProtectionParameters () {
	}

	public int getMaxFecFrames () { return _maxFecFrames; }
	public void setMaxFecFrames (int value) { _maxFecFrames = value; }
	public FecMaskType getFecMaskType () { return _fecMaskType; }
	public void setFecMaskType (FecMaskType value) { _fecMaskType = value; }
}
