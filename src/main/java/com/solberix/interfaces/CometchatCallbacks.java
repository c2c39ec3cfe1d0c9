package com.solberix.interfaces;

/**
 * Outcome of an asynchronous step that has no answer to hand on, such as loading the site's
 * settings.
 */
public interface CometchatCallbacks {
   /**
    * Called once the step has finished.
    */
   void successCallback();

   /**
    * Called when the step could not finish; no reason is handed on.
    */
   void failCallback();
}
