package fm.icelink;

import fm.SingleAction;

/**
 * Callback that forwards dead-stream disconnect arguments to agent.raiseDeadStreamComplete;
 * exceptions are swallowed silently.
 */
class ICEAgent$8 extends SingleAction<ICEDisconnectCompleteArgs> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$8(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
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
