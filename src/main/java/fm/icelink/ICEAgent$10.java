package fm.icelink;

import fm.SingleAction;

/**
 * Callback that forwards a dead media stream to agent.processDeadStream; exceptions are swallowed
 * silently.
 */
class ICEAgent$10 extends SingleAction<ICEMediaStream> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$10(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
}
  @Override
  public void invoke(ICEMediaStream mediaStream)  {
    try {
      agent.processDeadStream(mediaStream);
    }
    catch (Exception e) {
    }
  }
}
