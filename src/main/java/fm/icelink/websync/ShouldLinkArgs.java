package fm.icelink.websync;

import fm.websync.BaseOutputArgs;

/**
 * Arguments for a shouldLink callback: the peer, and whether this side would make the offer (the
 * peer joined) or answer one (the peer offered).
 */
public class ShouldLinkArgs extends BaseOutputArgs {
    /**
     * Both fields are set within this package; callbacks read them through the getters.
     */
    PeerClient __joinedPeer;
    boolean __initiator;

    public ShouldLinkArgs() {
    }

    public PeerClient getJoinedPeer() {
        return __joinedPeer;
    }

    public boolean getInitiator() {
        return __initiator;
    }
}
