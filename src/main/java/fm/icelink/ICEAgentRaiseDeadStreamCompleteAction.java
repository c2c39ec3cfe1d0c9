/*
 * Adapts the agent's raiseDeadStreamComplete call to a SingleAction over
 * ICEDisconnectCompleteArgs, so the agent receives the disconnect-complete args passed to invoke
 * unchanged.
 */
package fm.icelink;

import fm.SingleAction;

class ICEAgentRaiseDeadStreamCompleteAction extends SingleAction<ICEDisconnectCompleteArgs> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentRaiseDeadStreamCompleteAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(ICEDisconnectCompleteArgs disconnectCompleteArgs)  {
    try {
      agent.raiseDeadStreamComplete(disconnectCompleteArgs);
    }
    catch (Exception e) {
    }
  }
}
