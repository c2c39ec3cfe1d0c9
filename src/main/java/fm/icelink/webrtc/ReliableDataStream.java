/*
 * Declares an SCTP application stream that carries data channels and runs a ReliableDataManager
 * for each link it comes up on. On link up, a manager is built from the negotiated stream, stored
 * on the link through LinkExtensions, where ReliableDataChannel's send methods find it, and
 * started. On link down, the manager is stopped and removed, after which sends on that link throw.
 */
package fm.icelink.webrtc;

import fm.Log;
import fm.SingleAction;
import fm.icelink.EncryptionRole;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

/** 
* Represents a reliable data stream.
*/
public class ReliableDataStream extends BaseWebRTCStream
{
	/** 
	* Reliable data channels to add to this stream.
	*/
	private ReliableDataChannel[] _channels;
	public ReliableDataChannel[] getChannels()
	{
		return _channels;
	}


	/** 
	* Create a reliable data stream, specifying the channel.
	*/
	public ReliableDataStream(ReliableDataChannel iceLinkChannel) throws Exception{
		// A single channel is wrapped in a one-element array, so it gets SCTP stream index 1.
		this(new ReliableDataChannel[] { iceLinkChannel });
	}

	/** 
	* Create a reliable data stream, specifying the channels.
	*/
	public ReliableDataStream(ReliableDataChannel[] iceLinkChannels) throws Exception{
		super(StreamType.Application, StreamProtocol.Sctp, new StreamFormat[0], true);

		setChannels(iceLinkChannels);
		super.setSctpChannelCount(65535);
		super.setSctpMaxMessageSize(2147483648L);
		super.setSctpPort(5000);
		super.setSctpProtocol("webrtc-datachannel");

		super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>() {
			public void invoke(StreamLinkUpArgs args) {
				// Both handlers log their own failures, so nothing reaches these empty catches.
				try
				{
					onStreamLinkUp(args);
				}
				catch (Exception ex)
				{
				}
			}
		});
		super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>() {
			public void invoke(StreamLinkDownArgs args) {
				try
				{
					onStreamLinkDown(args);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	private void setChannels(ReliableDataChannel[] value)
	{
		_channels = value;
	}

	final void onStreamLinkDown(StreamLinkDownArgs args)
	{
		try
		{
			ReliableDataManager manager = LinkExtensions.getReliableDataManager(args.getLink());
			if (manager != null)
			{
				manager.stop();
			}

			// Removal runs even when no manager was found.
			LinkExtensions.unsetReliableDataManager(args.getLink());
		}
		catch (Exception ex)
		{
			Log.error("Could not process the reliable data channel onStreamLinkDown event.", ex);
		}
	}

	/** 
	* Handles streams linking up.
	*/
	final void onStreamLinkUp(StreamLinkUpArgs args)
	{
		try
		{
			// True unless the negotiated encryption role equals Active; the manager sends open
			// requests at start only when this is true.
			boolean dtlsActive = !(args.getNegotiatedStream().getEncryptionRole() == null ? EncryptionRole.Active == null : args.getNegotiatedStream().getEncryptionRole().equals(EncryptionRole.Active));

			// Every link's manager shares the same channel objects, so one ReliableDataChannel can
			// send on several links, with its identifier keying each manager's record.
			ReliableDataManager manager = new ReliableDataManager(dtlsActive, args.getStream(), args.getStreamIndex(), args.getLink(), getChannels());

			LinkExtensions.setReliableDataManager(args.getLink(), manager);

			manager.start();
		}
		catch (Exception ex)
		{
			Log.error("IceLink WebRTC: Could not process reliable data channel link up event.", ex);
		}
	}

}
