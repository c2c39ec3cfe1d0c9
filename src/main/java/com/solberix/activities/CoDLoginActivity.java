package com.solberix.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.utils.Logger;
import com.solberix.utils.SessionData;

/**
 * The web sign-in page of the chat site at extra "Url". Once that address, or one the page goes
 * on to, is the site's carrying a session ("basedata"), the session is kept and home opens, as
 * after a guest sign-in.
 */
public class CoDLoginActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      WebView webView = new WebView(this);
      webView.setWebViewClient(new WebViewClient() {
         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Catches the moment the page moves to the site's address with a session; stopping
            // keeps that page from loading.
            if (signIn(url)) {
               view.stopLoading();
            }
         }
      });
      webView.getSettings().setJavaScriptEnabled(true);
      setContentView(webView);
      String url = getIntent().getStringExtra("Url");
      // The start address may already carry the session, and then nothing loads.
      if (url != null && !signIn(url)) {
         webView.loadUrl(url);
      }
   }

   /** Keeps the session that this address of the site carries and opens home; false when it carries none. */
   private boolean signIn(String url) {
      String baseData = Uri.parse(url).getQueryParameter("basedata");
      // Both are needed: a basedata parameter and an address under the site's base URL, so other
      // hosts' basedata is ignored.
      if (baseData == null || !url.startsWith(URLFactory.getBaseURL())) {
         return false;
      }
      SessionData.getInstance().setBaseData(baseData);
      PreferenceHelper.save("BASE_DATA", baseData);
      PreferenceHelper.searchJsonPhp(new CometchatCallbacks() {
         @Override
         public void failCallback() {
            Logger.error("JSONPhp not found");
            // Home opens even when the site's settings aren't found.
            successCallback();
         }

         @Override
         public void successCallback() {
            Intent intent = new Intent(CoDLoginActivity.this, CometChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
         }
      });
      // True as soon as the settings search starts, so callers stop loading at once.
      return true;
   }
}
