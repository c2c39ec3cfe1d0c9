/*
 * Adapts the agent's processPeerCloseArgsComplete call to a SingleAction over
 * ICEDisconnectCompleteArgs, forwarding the args object given to invoke straight to the agent.
 */
package fm.icelink;

import fm.SingleAction;

class ICEAgentProcessPeerCloseArgsCompleteAction extends SingleAction<ICEDisconnectCompleteArgs> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentProcessPeerCloseArgsCompleteAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(ICEDisconnectCompleteArgs disconnectCompleteArgs)  {
    try {
      agent.processPeerCloseArgsComplete(disconnectCompleteArgs);
    }
    catch (Exception e) {
    }
  }
}
