package com.solberix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wespeek.chat.R;

/**
 * Registration step that creates the profile of a verified number; extra "TEMP_ID" names the registration.
 */
public class CreateProfileActivity extends Activity {
   /** The registration this profile belongs to. */
   String tempId;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      TextView textView = new TextView(this);
      textView.setText(R.string.create_profile_title);
      setContentView(textView);
      // Null when the extra is missing; the screen shows only its title either way.
      this.tempId = getIntent().getStringExtra("TEMP_ID");
   }
}
