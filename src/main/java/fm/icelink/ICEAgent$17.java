package fm.icelink;

import fm.SingleAction;

/**
 * Callback that passes the close message string to agent.processPeerClose; exceptions are
 * swallowed silently.
 */
class ICEAgent$17 extends SingleAction<String> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$17(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
}
  @Override
  public void invoke(String sdpMessageString)  {
    try {
      agent.processPeerClose(sdpMessageString);
    }
    catch (Exception e) {
    }
  }
}
