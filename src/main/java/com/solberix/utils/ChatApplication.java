package com.solberix.utils;

import android.app.Application;

import com.solberix.helpers.PreferenceHelper;

/**
 * The app's process: hands its context to the helpers that keep state for the whole app.
 */
public class ChatApplication extends Application {
   @Override
   public void onCreate() {
      super.onCreate();
      PreferenceHelper.initialize(this);
   }
}
