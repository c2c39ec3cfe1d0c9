package com.solberix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wespeek.chat.R;

/**
 * The home screen after sign-in.
 */
public class CometChatActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      TextView textView = new TextView(this);
      textView.setText(R.string.home_title);
      setContentView(textView);
   }
}
