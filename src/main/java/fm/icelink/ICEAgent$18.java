package fm.icelink;

import fm.EmptyAction;

/**
 * No-argument callback that runs agent.processDTLSFinished; any exception is dropped here.
 */
class ICEAgent$18 extends EmptyAction {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$18(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
}
  @Override
  public void invoke()  {
    try {
      agent.processDTLSFinished();
    }
    catch (Exception e) {
    }
  }
}
