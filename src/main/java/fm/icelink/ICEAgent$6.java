package fm.icelink;

import fm.EmptyAction;

/**
 * No-argument callback that runs agent.concludeProcessing; any exception is dropped here.
 */
class ICEAgent$6 extends EmptyAction {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$6(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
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
