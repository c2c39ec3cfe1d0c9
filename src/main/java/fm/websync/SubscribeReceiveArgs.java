package fm.websync;

import fm.Guid;

/** 
 A BaseReceiveArgs (body of the Receive handler) 
 for a Subscribe.
*/
public class SubscribeReceiveArgs extends BaseReceiveArgs {


	/** 
	 The Channel the peer sent its Message to.
	*/
    String __channel;


	/** 
	 Returns the Channel the peer sent its Message to.
	*/
	public String getChannel() {
        return __channel;
    }


	/** 
	 Returns the PublishingClient which sent the message.
	 
	 Read from the "fm.publishing" extension value. 
	*/
	public PublishingClient getPublishingClient() throws Exception {
        return PublishingClient.fromJson(super.getExtensionValueJson("fm.publishing"));
    }


	/** 
	 Returns whether this message was sent by this client.
	*/
	public boolean getWasSentByMe() throws Exception {
        // False when either the publisher or this client is unknown.
        if (getPublishingClient() == null || super.getClient() == null) {
            return false;
        }
        Guid guid = getPublishingClient().getClientId().getValue();

        // True only when the publisher's ClientId has a value and that value equals this client's
        // ClientId.
        return getPublishingClient().getClientId().getHasValue() && ((guid == null) ? (guid == super.getClient().getClientId()): guid.equals(super.getClient().getClientId()));
    }


	/** 
	 Constructs the arguments for data received on the channel.
	*/
	public SubscribeReceiveArgs(String channel, String json, byte[] data, ConnectionType connectionType, int ttl) {
        // The base class keeps the payload, connection type and ttl. Only the channel is held
        // here.
        super(json, data, connectionType, ttl);
        __channel = channel;
    }
}
