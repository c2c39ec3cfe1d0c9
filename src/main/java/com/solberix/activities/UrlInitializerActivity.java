package com.solberix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.jsonphp.Lang;
import com.solberix.jsonphp.Mobile;
import com.solberix.utils.LocalConfig;

import com.wespeek.chat.R;

import java.util.UUID;

/**
 * The launcher: signs in as a guest of the demo site (mode 0), or, after the hint is tapped,
 * points the app at the user's own chat site (mode 1). A white-labelled build, or a return to a
 * site chosen before, goes straight on to that site's start-up route.
 */
public class UrlInitializerActivity extends Activity {
   /** This install's guest password, so that a guest name signs in to the same guest again. */
   static String guestPassword;
   int mode;
   String url;
   View hintView;
   Button submitButton;
   EditText urlInput;
   ProgressWheel progressView;
   /** Texts of the language pack last loaded, null before any was. */
   Mobile guestConfig;
   Lang config;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_url_initializer);
      this.hintView = findViewById(R.id.hintView);
      this.submitButton = (Button)findViewById(R.id.submitButton);
      this.urlInput = (EditText)findViewById(R.id.urlInput);
      this.progressView = (ProgressWheel)findViewById(R.id.progressView);
      this.config = JsonPhp.getInstance().getLang();
      // guestConfig is null as long as no language pack has been loaded.
      this.guestConfig = this.config == null ? null : this.config.getMobile();
      // The guest password is made once and kept in the preferences. Every later launch reuses it,
      // so a guest name maps to the same guest.
      if (TextUtils.isEmpty(PreferenceHelper.get("GUEST_PASSWORD"))) {
         PreferenceHelper.save("GUEST_PASSWORD", UUID.randomUUID().toString());
      }
      guestPassword = PreferenceHelper.get("GUEST_PASSWORD");
      this.submitButton.setOnClickListener(new UrlSubmitClickListener(this));
      this.hintView.setOnClickListener(new SwitchToUrlClickListener(this));
      if (LocalConfig.isWhiteLabelled()) {
         // A white-labelled build always points at its built-in site with an empty folder,
         // overwriting any earlier choice.
         PreferenceHelper.save("BASE_URL", LocalConfig.siteUrl);
         PreferenceHelper.save("COMETCHAT_FOLDER", "");
      }
      // Only the exact value "0" counts as a return to a chosen site. A missing value leaves the
      // launcher form showing.
      if (LocalConfig.isWhiteLabelled() || "0".equals(PreferenceHelper.get("LOGGED_IN_AS_DEMO"))) {
         this.progressView.setVisibility(View.VISIBLE);
         this.progressView.spin();
         // The progress view is passed so the handler can hide it once the start-up route is done.
         new LoginHandler(this, this.progressView).start();
      }
   }

   /**
    * Turns the form into site-address entry: clears the text and any error and switches to a URI
    * keyboard.
    */
   void showUrlForm() {
      this.urlInput.setText("");
      this.urlInput.setError(null);
      this.urlInput.setHint(R.string.site_url_hint);
      this.urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
      this.submitButton.setText(R.string.connect);
      this.urlInput.requestFocus();
   }

   /**
    * Stops and hides the progress wheel, for example when a start-up attempt ends.
    */
   void resetLoading() {
      this.progressView.stopSpinning();
      this.progressView.setVisibility(View.GONE);
   }
}
