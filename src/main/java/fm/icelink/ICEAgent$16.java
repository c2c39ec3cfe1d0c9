package fm.icelink;

import fm.SingleAction;

/**
 * Callback for each gathered local candidate, forwarded to agent.processLocalCandidate; exceptions
 * are swallowed silently.
 */
class ICEAgent$16 extends SingleAction<ICECandidate> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$16(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
}
  @Override
  public void invoke(ICECandidate candidate)  {
    try {
      agent.processLocalCandidate(candidate);
    }
    catch (Exception e) {
    }
  }
}
