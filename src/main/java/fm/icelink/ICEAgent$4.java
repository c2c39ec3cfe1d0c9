package fm.icelink;

import fm.SingleAction;

/**
 * Callback that forwards the timeout error object to agent.gatherCandidatesEarlyTimeout;
 * exceptions are swallowed.
 */
class ICEAgent$4 extends SingleAction<Object> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$4(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
}
  @Override
  public void invoke(Object error)  {
    try {
      agent.gatherCandidatesEarlyTimeout(error);
    }
    catch (Exception e) {
    }
  }
}
