package fm.icelink;

import fm.EmptyAction;

/**
 * No-argument callback that runs agent.processSCTPFinished; any exception is dropped here.
 */
class ICEAgent$19 extends EmptyAction {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$19(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
}
  @Override
  public void invoke()  {
    try {
      agent.processSCTPFinished();
    }
    catch (Exception e) {
    }
  }
}
