package fm.icelink;

import fm.SingleAction;

/**
 * Callback that forwards relay-failure disconnect arguments to agent.raiseRelayFailureComplete;
 * exceptions are swallowed silently.
 */
class ICEAgent$9 extends SingleAction<ICEDisconnectCompleteArgs> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$9(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
}
  @Override
  public void invoke(ICEDisconnectCompleteArgs disconnectCompleteArgs)  {
    try {
      agent.raiseRelayFailureComplete(disconnectCompleteArgs);
    }
    catch (Exception e) {
    }
  }
}
