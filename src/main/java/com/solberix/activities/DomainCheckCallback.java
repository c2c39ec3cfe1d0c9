/*
 * Finishes the domain check that UrlSubmitClickListener starts. A failure marks the URL field with
 * an error and unlocks the form. A success hands the activity to LoginHelper, which picks the
 * login screen.
 */
package com.solberix.activities;

import com.solberix.helpers.LoginHelper;
import com.solberix.interfaces.CometchatCallbacks;

class DomainCheckCallback
implements CometchatCallbacks {
   final DomainCheckHandler owner;

   DomainCheckCallback(DomainCheckHandler domainCheckHandler) {
      this.owner = domainCheckHandler;
   }

   @Override
   public void failCallback() {
      this.owner.owner.activity.urlInput.setError("CometChat was not found on this website. Please check the URL.");
      // Undoes the disabling of the field and button that UrlSubmitClickListener did before the
      // check began.
      this.owner.owner.activity.urlInput.setEnabled(true);
      this.owner.owner.activity.submitButton.setEnabled(true);
      this.owner.owner.activity.resetLoading();
   }

   @Override
   public void successCallback() {
      LoginHelper.checkLoginTypeAndStart(this.owner.owner.activity);
      this.owner.owner.activity.urlInput.setEnabled(true);
      this.owner.owner.activity.resetLoading();
   }
}
