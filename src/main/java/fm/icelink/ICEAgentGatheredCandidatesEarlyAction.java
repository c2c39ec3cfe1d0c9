/*
 * Adapts the agent's gatheredCandidatesEarly call to a two-argument DoubleAction, forwarding the
 * local candidate array and then the local SDP message to the agent in that order.
 */
package fm.icelink;

import fm.DoubleAction;

class ICEAgentGatheredCandidatesEarlyAction extends DoubleAction<ICECandidate[], SDPMessage> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentGatheredCandidatesEarlyAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(ICECandidate[] localCandidates, SDPMessage localSdpMessage)  {
    try {
      agent.gatheredCandidatesEarly(localCandidates, localSdpMessage);
    }
    catch (Exception e) {
    }
  }
}
