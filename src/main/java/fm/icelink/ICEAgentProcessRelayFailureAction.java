/*
 * Adapts the agent's processRelayFailure call to a SingleAction over ICEMediaStream, passing the
 * stream given to invoke on to the agent unchanged.
 */
package fm.icelink;

import fm.SingleAction;

class ICEAgentProcessRelayFailureAction extends SingleAction<ICEMediaStream> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentProcessRelayFailureAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(ICEMediaStream mediaStream)  {
    try {
      agent.processRelayFailure(mediaStream);
    }
    catch (Exception e) {
    }
  }
}
