package fm.icelink.websync;

import fm.websync.ConnectionType;
import fm.websync.SubscribeReceiveArgs;

/**
 * Arguments for data received in a conference that is not signalling, with the peer that
 * published it.
 */
public class JoinConferenceReceiveArgs extends SubscribeReceiveArgs {
    /**
     * The constructor leaves this null; it is set within this package afterwards.
     */
    PeerClient __publishingPeer;

    public JoinConferenceReceiveArgs(String channel, String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter) {
        super(channel, dataJson, dataBytes, connectionType, reconnectAfter);
    }

    public PeerClient getPublishingPeer() {
        return __publishingPeer;
    }
}
