/*
 * TextView that shows emoji by passing its text through EmoticonUtils.getSmiledText, which puts
 * sized ImageSpans over known emoji sequences. Every constructor stores the context and computes
 * emojiSize the same way, so both are set before setEmojiText uses them.
 */
package com.solberix.emoji.custom;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solberix.customemoji.R;

public class EmojiTextView extends TextView
{
	private Html.ImageGetter imageGetter = new EmojiImageGetter(this);
	Context context;
	int emojiSize;
	public EmojiTextView(Context context) 
	{
		super(context);
		this.context = context;
		// emojiSize is the integer in the emoji_size_actual string resource plus 7, so "20" gives
		// 27; a non-integer value makes parseInt throw here.
		emojiSize = Integer.parseInt(context.getResources().getString(R.string.emoji_size_actual))+7;
	}
	public EmojiTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		emojiSize = Integer.parseInt(context.getResources().getString(R.string.emoji_size_actual))+7;
	}
	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
		emojiSize = Integer.parseInt(context.getResources().getString(R.string.emoji_size_actual))+7;
	}

	public void setEmojiText(String text) 
	{
		setText(EmoticonUtils.getSmiledText(context, text, emojiSize));
	}
	
	public void setEmojiText(SpannableString text) 
	{
		setText(EmoticonUtils.getSmiledText(context, text,emojiSize));
	}
}
