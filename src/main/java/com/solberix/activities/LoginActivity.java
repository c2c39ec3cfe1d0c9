/*
 * Shows the sign-in form and hands the typed name and password to a LoginHandler, which sends the
 * login request. The handler is built with a null progress view because the form has none.
 */
package com.solberix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.wespeek.chat.R;

/**
 * Sign-in form of a site whose own accounts sign in through the app.
 */
public class LoginActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_login);
      final EditText usernameInput = (EditText)findViewById(R.id.usernameInput);
      final EditText passwordInput = (EditText)findViewById(R.id.passwordInput);
      final LoginHandler loginHandler = new LoginHandler(this, null);
      // Only the user name is trimmed; the password is passed as typed, so spaces in it are kept.
      findViewById(R.id.loginButton).setOnClickListener(view -> loginHandler.login(usernameInput.getText().toString().trim(), passwordInput.getText().toString()));
   }
}
