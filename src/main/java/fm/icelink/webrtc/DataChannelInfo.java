package fm.icelink.webrtc;

import fm.Guid;
import fm.LockedRandomizer;
import fm.Log;
import fm.SingleAction;
import fm.icelink.Link;

/** Describes an RTP data channel (label, and the SSRC and CNAME it is sent with) and raises the text received on it. */
public class DataChannelInfo {
	private String _label;
	private long _synchronizationSource;
	private String _cname;
	private SingleAction<DataChannelReceiveArgs> _onReceive;

	public String getLabel () { return _label; }
	public void setLabel (String value) { _label = value; }
	public long getSynchronizationSource () { return _synchronizationSource; }
	public void setSynchronizationSource (long value) { _synchronizationSource = value; }
	public String getCname () { return _cname; }
	public void setCname (String value) { _cname = value; }
	public SingleAction<DataChannelReceiveArgs> getOnReceive () { return _onReceive; }
	public void setOnReceive (SingleAction<DataChannelReceiveArgs> value) { _onReceive = value; }

	/** A new channel gets a random nonzero 31-bit SSRC and a random CNAME. */
	public DataChannelInfo (String label) {
		_label = label;
		// The 1 + keeps the SSRC from being zero, and the bound keeps it within 31 bits.
		_synchronizationSource = 1 + LockedRandomizer.next (Integer.MAX_VALUE - 1);
		_cname = Guid.newGuid ().toString ();
	}

	void raiseOnReceive (Link link, String data) {
		// Read once into a local, so clearing the handler between the check and the call cannot
		// cause a NullPointerException.
		SingleAction<DataChannelReceiveArgs> handler = _onReceive;
		if (handler != null) {
			// Exceptions from building the args or from the handler are logged, not passed back to
			// the receive path. A null link also ends here.
			try {
				DataChannelReceiveArgs args = new DataChannelReceiveArgs ();
				args.setLink (link);
				args.setConference (link.getConference ());
				args.setDynamicProperties (link.getDynamicProperties ());
				args.setChannelInfo (this);
				args.setData (data);
				handler.invoke (args);
			} catch (Exception ex) {
				Log.error ("Could not raise data-channel receive event.", ex);
			}
		}
	}
}
