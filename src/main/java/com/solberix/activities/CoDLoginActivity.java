package com.solberix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web sign-in page of the chat site at extra "Url".
 */
public class CoDLoginActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      WebView webView = new WebView(this);
      webView.setWebViewClient(new WebViewClient());
      webView.getSettings().setJavaScriptEnabled(true);
      setContentView(webView);
      String url = getIntent().getStringExtra("Url");
      if (url != null) {
         webView.loadUrl(url);
      }
   }
}
