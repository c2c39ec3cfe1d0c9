/*
 * Extends TokenCompleteTextView for picking contacts. Each chosen ContactPojo is drawn as an
 * inflated contact_token chip that shows its name on the app's theme color.
 */
package com.solberix.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solberix.jsonphp.Css;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.jsonphp.MobileTheme;
import com.solberix.pojos.ContactPojo;
import com.tokenautocomplete.TokenCompleteTextView;
import com.wespeek.chat.R;

public class ContactsCompletionView extends TokenCompleteTextView {

	public ContactsCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View getViewForObject(Object object) {
		ContactPojo contact = (ContactPojo) object;
		LayoutInflater l = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Passing the parent with attachToRoot false lets the layout params resolve without adding
		// the chip to that parent.
		LinearLayout view = (LinearLayout) l.inflate(R.layout.contact_token,
				(ViewGroup) ContactsCompletionView.this.getParent(), false);
		((TextView) view.findViewById(R.id.name)).setText(contact.name);
		MobileTheme mobileTheme = JsonPhp.getInstance().getMobileTheme();
		Css css = JsonPhp.getInstance().getCss();
		// This fallback applies when no theme is loaded. The action bar color wins over the CSS
		// tab title background, and the chosen value must be a string that Color.parseColor
		// accepts.
		String bgColor = "#002832";
		if (mobileTheme != null && mobileTheme.getActionbarColor() != null) {
			bgColor = mobileTheme.getActionbarColor();
		} else if (css != null) {
			bgColor = css.getTabTitleBackground();
		}
		view.setBackgroundColor(Color.parseColor(bgColor));
		return view;
	}

	@Override
	protected Object defaultObject(String completionText) {
		// Typed text becomes a contact whose second field has its spaces removed; for example, "ab
		// cd" gives ("ab cd", "abcd").
		return new ContactPojo(completionText,
				completionText.replace(" ", ""));
	}

	@Override
	protected void onSelectionChanged(int start, int end) {
		try {
			// Exceptions raised by the superclass while the selection moves are printed and
			// swallowed.
			super.onSelectionChanged(start, end);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
