/*
 * Adapts the agent's processSTUNRequest call to a three-argument Action3 callback, forwarding the
 * STUN request, then the local candidate, then the remote address to the agent.
 */
package fm.icelink;

import fm.Action3;

class ICEAgentProcessSTUNRequestAction extends Action3<STUNMessage, ICECandidate, TransportAddress> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentProcessSTUNRequestAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(STUNMessage request, ICECandidate localCandidate, TransportAddress remoteAddress)  {
    try {
      agent.processSTUNRequest(request, localCandidate, remoteAddress);
    }
    catch (Exception e) {
    }
  }
}
