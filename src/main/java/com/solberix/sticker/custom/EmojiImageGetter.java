/*
 * Maps an image source name to a drawable resource id in the app package, using the view's
 * resources and context, and sizes the result from the view's emojiSize.
 */
package com.solberix.sticker.custom;

import android.graphics.drawable.Drawable;
import android.text.Html;

class EmojiImageGetter implements Html.ImageGetter {

    final EmojiTextView textView;

    EmojiImageGetter(EmojiTextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        int id;

        id = textView.getResources().getIdentifier(source, "drawable",
                textView.context.getPackageName());

        Drawable d = textView.getResources().getDrawable(id);
        // An ImageSpan draws a drawable within its bounds, so an emojiSize of 27 gives a 27 by 27
        // square.
        d.setBounds(0, 0, textView.emojiSize, textView.emojiSize);
        return d;
    }
}
