/*
 * Adapts the agent's raiseRelayFailureComplete call to a SingleAction over
 * ICEDisconnectCompleteArgs, so the agent receives the disconnect-complete args passed to invoke
 * unchanged.
 */
package fm.icelink;

import fm.SingleAction;

class ICEAgentRaiseRelayFailureCompleteAction extends SingleAction<ICEDisconnectCompleteArgs> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentRaiseRelayFailureCompleteAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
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
