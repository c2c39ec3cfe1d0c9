package com.solberix.sticker.custom;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solberix.customemoji.R;

/**
 * <p/>
 * This custom TextView will help us to display the Unicode symbols more effectively .
 */
public class EmojiTextView extends TextView {

    Context context;     // context used to resolve resources
    int emojiSize;      // size used for the bounds of the emoji drawables


    /**
     * Reads context and emojiSize from this view when resolving images.
     */
    private Html.ImageGetter imageGetter = new EmojiImageGetter(this);

    public EmojiTextView(Context context) {
        super(context);
        this.context = context;
        // emoji_size_actual must parse as an integer or construction throws NumberFormatException;
        // the result is 7 more than the configured value, e.g. 20 becomes 27.
        emojiSize = Integer.parseInt(context.getResources().getString(R.string.emoji_size_actual)) + 7; // configured size plus 7
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        emojiSize = Integer.parseInt(context.getResources().getString(R.string.emoji_size_actual)) + 7; // configured size plus 7
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        emojiSize = Integer.parseInt(context.getResources().getString(R.string.emoji_size_actual)) + 7; // configured size plus 7
    }

    /**
     * Goes through the shared cache in EmoticonUtils, so repeated text returns the same Spannable
     * object.
     */
    public void setEmojiText(String text) {
        setText(EmoticonUtils.getSmiledText(context, text, emojiSize));
    }

    public void setEmojiText(SpannableString spannableString) {
        setText(EmoticonUtils.getSmiledText(context, spannableString, emojiSize));
    }
}
