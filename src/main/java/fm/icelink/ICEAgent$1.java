package fm.icelink;

import fm.SingleAction;

/**
 * Wraps agent.finalProcessing as a single-argument callback; any exception it throws is dropped
 * here.
 */
class ICEAgent$1 extends SingleAction<Object> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$1(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
}
  @Override
  public void invoke(Object candidate)  {
    try {
      agent.finalProcessing(candidate);
    }
    catch (Exception e) {
    }
  }
}
