/*
 * Builds a PeerClient from a link's peer id and peer state, casting the state to a HashMap.
 */
package fm.icelink.websync;

import fm.icelink.BaseLinkArgs;

import java.util.HashMap;

public abstract class BaseLinkArgsExtensions {
    public static PeerClient getPeerClient(BaseLinkArgs value) {
        return new PeerClient(value.getPeerId(), (HashMap)value.getPeerState());
    }
}
