/*
 * Adapts the agent's concludeProcessing call to a no-argument EmptyAction, so this step can be
 * handed over as a callback.
 */
package fm.icelink;

import fm.EmptyAction;

class ICEAgentConcludeProcessingAction extends EmptyAction {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentConcludeProcessingAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke()  {
    try {
      agent.concludeProcessing();
    }
    catch (Exception e) {
    }
  }
}
