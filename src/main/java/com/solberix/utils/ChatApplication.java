package com.solberix.utils;

import android.app.Application;

import com.solberix.helpers.PreferenceHelper;

import io.fabric.sdk.android.Fabric;

/**
 * The app's process: hands its context to the helpers that keep state for the whole app.
 */
public class ChatApplication extends Application {
   @Override
   public void onCreate() {
      super.onCreate();
      // Runs before any activity's onCreate, so the preference helper has its context first.
      PreferenceHelper.initialize(this);
      Fabric.with(this);
   }
}
