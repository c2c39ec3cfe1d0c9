/*
 * Keeps sticker images in an EditText as ImageSpans over their text, so that a deletion touching a
 * sticker removes all of it. The constructor registers the handler as the field's TextWatcher.
 * beforeTextChanged collects spans that overlap the removed range into pendingSpans.
 * afterTextChanged then removes each collected span and deletes what is left of its text.
 */
package com.solberix.sticker.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class EmoticonHandler implements TextWatcher {

    private final ArrayList<ImageSpan> pendingSpans = new ArrayList<ImageSpan>();

    private final EditText editText;

    private int emojiSize;

    private int emojiSizeActual;


    public EmoticonHandler(EditText editText, Context context) {
        this.editText = editText;
        this.editText.addTextChangedListener(this);
        emojiSize = (int) (context.getResources().getDimension(R.dimen.emoji_size) / context.getResources().getDisplayMetrics().density) + 7;
        // The density-based value is replaced whenever it differs, so emojiSize always ends up as
        // the configured string value plus 7.
        emojiSizeActual = Integer.parseInt(context.getResources().getString(R.string.emoji_size_actual)) + 7;
        if (emojiSize != emojiSizeActual)
            emojiSize = emojiSizeActual;
    }

    public void insert(String insert, Drawable drawable) {
        // Replaces the selection with the given text, shown as the drawable.
        drawable.setBounds(0, 0, emojiSize, emojiSize);
        ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
        // Selection ends can come in either order. Taking min and max gives a forward range, so a
        // start of 5 and an end of 2 replace 2..5.
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        Editable editable = editText.getEditableText();
        editable.replace(start, end, insert);
        // The span is set after replace, so the watcher callbacks that replace triggers never
        // collect it. Its exclusive ends keep later typing at its edges outside it.
        editable.setSpan(span, start, start + insert.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int end;
        if (count > 0) {
            end = start + count;
            // if chars are removed
            Editable message = editText.getEditableText();
            ImageSpan list[] = message.getSpans(start, end, ImageSpan.class);
            for (ImageSpan span : list) {
                // get only spans that overlap the removed characters
                final int spanStart = message.getSpanStart(span);
                final int spanEnd = message.getSpanEnd(span);
                // The strict comparison skips spans that only touch the range. For a span over
                // 3..7, deleting the character at 6 (start 6, end 7) collects it, because 3 < 7
                // and 7 > 6.
                if ((spanStart < end) && (spanEnd > start)) {
                    pendingSpans.add(span);
                }
            }
        }
    }

    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    public void afterTextChanged(Editable s) {
        // remove the collected spans together with their remaining text.
        Editable message = editText.getEditableText();
        // A copy is iterated because message.delete fires these callbacks again, and those calls
        // change pendingSpans.
        for (ImageSpan span : pendingSpans.toArray(new ImageSpan[0])) {
            final int spanStart = message.getSpanStart(span);
            final int spanEnd = message.getSpanEnd(span);
            message.removeSpan(span);
            // A span that is already removed reports -1 for both ends, so it deletes nothing.
            if (spanStart != spanEnd) {
                message.delete(spanStart, spanEnd);
            }
        }
        pendingSpans.clear();
    }
}
