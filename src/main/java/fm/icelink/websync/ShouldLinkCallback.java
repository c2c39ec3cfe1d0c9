package fm.icelink.websync;

import fm.SingleFunction;

/**
 * Decides whether a conference links with a peer: true links, false leaves the peer alone.
 */
public abstract class ShouldLinkCallback extends SingleFunction<ShouldLinkArgs, Boolean> {
}
