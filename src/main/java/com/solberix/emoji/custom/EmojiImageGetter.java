/*
 * Resolves each Html image source as a drawable resource name in the view's package and bounds it
 * to a square of the view's emojiSize.
 */
package com.solberix.emoji.custom;

import android.graphics.drawable.Drawable;
import android.text.Html;

class EmojiImageGetter implements Html.ImageGetter
{

	final EmojiTextView view;
	
	EmojiImageGetter(EmojiTextView view)
	{
		this.view=view;
	}
	
	@Override
	public Drawable getDrawable(String source)
	{
		Drawable drawable=view.getResources().getDrawable(view.getResources().getIdentifier(source,"drawable",view.context.getPackageName()));
		drawable.setBounds(0,0,view.emojiSize, view.emojiSize);
		return drawable;
	}

}
