package fm.icelink;

import fm.SingleAction;

/**
 * Callback that forwards peer-close disconnect arguments to agent.processPeerCloseArgsComplete;
 * exceptions are swallowed silently.
 */
class ICEAgent$7 extends SingleAction<ICEDisconnectCompleteArgs> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$7(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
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
