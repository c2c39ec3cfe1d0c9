/*
 * Records the language picked from a dialog list by saving it to preferences under
 * SELECTED_LANGUAGE_ONO, then closes the dialog.
 */
package com.solberix.fragments;

import android.content.DialogInterface;

import com.solberix.helpers.PreferenceHelper;

class LanguageSelectListener implements DialogInterface.OnClickListener{
		private String selectedLanguage;
		final SettingsFragment settingsFragment;
		
		LanguageSelectListener(SettingsFragment settingsFragment){
			this.settingsFragment = settingsFragment;
		}
		
		@Override
		public void onClick(final DialogInterface dialog, final int whichButton) {
			// Here whichButton is the list index, so it must fall within the fragment's languages
			// array.
			this.selectedLanguage = settingsFragment.languages[whichButton];
			PreferenceHelper.save("SELECTED_LANGUAGE_ONO", selectedLanguage);
			dialog.dismiss();
		}
}
