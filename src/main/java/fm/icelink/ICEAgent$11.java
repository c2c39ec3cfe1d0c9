package fm.icelink;

import fm.SingleAction;

/**
 * Callback that forwards a relay failure to agent.processRelayFailure; exceptions are swallowed
 * without trace.
 */
class ICEAgent$11 extends SingleAction<ICEMediaStream> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$11(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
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
