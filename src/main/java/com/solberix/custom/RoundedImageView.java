package com.solberix.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar view under the name that the list rows use: a {@link ProfileRoundedImageView}.
 */
public class RoundedImageView extends ProfileRoundedImageView {

	/**
	 * The three constructors pass straight through, so the view inflates from layouts just like
	 * its superclass.
	 */
	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
