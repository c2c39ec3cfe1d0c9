/*
 * Shows the phone-number title as the screen's only view, a plain TextView built in code instead
 * of a layout; the screen takes no input.
 */
package com.solberix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wespeek.chat.R;

/**
 * First registration step: the phone number to register with.
 */
public class PhoneNumberActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      TextView textView = new TextView(this);
      textView.setText(R.string.phone_number_title);
      setContentView(textView);
   }
}
