package com.adobe.fre;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the Adobe AIR runtime's extension context (com.adobe.fre is not served by any
 * registry): it holds its ActionScript data and records, in order, the status events that it is
 * given, which the host takes from {@link #getStatusEvents()} as ActionScript's StatusEvent
 * listener would.
 */
public abstract class FREContext {
   private final BlockingQueue<String[]> statusEvents = new LinkedBlockingQueue<>();
   private volatile FREObject actionScriptData;

   public abstract Map<String, FREFunction> getFunctions();

   public abstract void dispose();

   /** Records the event as {code, level}; it is taken later, on the host's thread. */
   public void dispatchStatusEventAsync(String code, String level) {
      this.statusEvents.add(new String[] {code, level});
   }

   public FREObject getActionScriptData() {
      return this.actionScriptData;
   }

   public void setActionScriptData(FREObject value) {
      this.actionScriptData = value;
   }

   /** The status events not yet taken, oldest first, each {code, level}. */
   public BlockingQueue<String[]> getStatusEvents() {
      return this.statusEvents;
   }
}
