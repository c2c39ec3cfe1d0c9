package fm.icelink;

import fm.DoubleAction;

/**
 * Callback receiving the early-gathered local candidates and local SDP message; forwards both in
 * order and drops any exception.
 */
class ICEAgent$2 extends DoubleAction<ICECandidate[], SDPMessage> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$2(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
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
