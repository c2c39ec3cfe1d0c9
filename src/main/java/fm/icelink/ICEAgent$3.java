package fm.icelink;

import fm.SingleAction;

/**
 * Callback that forwards its Object argument, untyped, to agent.disconnectComplete; exceptions are
 * swallowed silently.
 */
class ICEAgent$3 extends SingleAction<Object> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$3(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
}
  @Override
  public void invoke(Object sdpMessageString)  {
    try {
      agent.disconnectComplete(sdpMessageString);
    }
    catch (Exception e) {
    }
  }
}
