/*
 * Adapts the agent's finalProcessing call to a one-argument SingleAction callback, and the
 * argument given to invoke is passed on to the agent unchanged.
 */
package fm.icelink;

import fm.SingleAction;

class ICEAgentFinalProcessingAction extends SingleAction<Object> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentFinalProcessingAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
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
