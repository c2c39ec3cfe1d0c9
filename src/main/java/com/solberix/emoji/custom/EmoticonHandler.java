/*
 * Makes emoji in an EditText behave as single units. insert() replaces the selection with the
 * emoji's text and covers it with a sized ImageSpan. As a TextWatcher, beforeTextChanged records
 * each emoji span the coming edit overlaps, and afterTextChanged removes those spans and deletes
 * the text they still cover, so erasing one character of an emoji erases all of it. pendingSpans
 * carries the spans between the two callbacks.
 */
package com.solberix.emoji.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class EmoticonHandler implements TextWatcher{
	private final ArrayList<ImageSpan> pendingSpans = 
    new ArrayList<ImageSpan>();
	private final EditText editText;
	private int emojiSize;
	
    public EmoticonHandler(EditText editText, Context context)
    {
        this.editText = editText;
        this.editText.addTextChangedListener(this);
        // The dimension converted from pixels to dp plus 7 is computed first, but whenever it
        // differs from the string resource value plus 7 the string value wins, so
        // emoji_size_actual decides the final size.
        emojiSize = (int)(context.getResources().getDimension(R.dimen.emoji_size)/context.getResources().getDisplayMetrics().density)+7;
        int emoji_size_actual =  Integer.parseInt(context.getResources().getString(R.string.emoji_size_actual))+7;
        if(emojiSize!=emoji_size_actual)
        {
        	emojiSize = emoji_size_actual;
        }
    }
    public void insert(String text, Drawable drawable)
    {
        drawable.setBounds(
            0, 0, 
            emojiSize, emojiSize);
        ImageSpan imageSpan = new ImageSpan(drawable,
            ImageSpan.ALIGN_BOTTOM);

        // A backward selection has start greater than end; min and max put them in order so
        // replace gets a valid range.
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        Editable editable = editText.getEditableText();
        editable.replace(start, end, text);

        editable.setSpan(imageSpan, 
            start, start + text.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
	public void beforeTextChanged(CharSequence s, 
        int start, int count, int after)
    {
        // Remember emoji spans touched by the text about to be replaced
        if(count > 0){
            Editable editable = editText.getEditableText();
            int end = start + count;
            ImageSpan[] sp = editable.getSpans(start, end, ImageSpan.class);
            for (ImageSpan obj: sp) {
                int spanStart = editable.getSpanStart(obj);
                int spanEnd = editable.getSpanEnd(obj);
                // Only spans sharing a character with the replaced range count; an emoji span from
                // 5 to 7 qualifies for a deletion of 6 to 7 but not of 7 to 8.
                if (spanStart < end && spanEnd > start) {
                    pendingSpans.add(obj);
                }
            } 
        }
    }

    public void onTextChanged(CharSequence s, 
         int start, int before, int count) {
    }
    public void afterTextChanged(Editable s){
        // Remove the remaining text of partially deleted emojis
        Editable editable = editText.getEditableText();
        for (ImageSpan obj: pendingSpans.toArray(new ImageSpan[0])) {
            int start = editable.getSpanStart(obj);
            int end = editable.getSpanEnd(obj);
            // The span is removed before the delete, so the watcher calls fired by that delete no
            // longer find it.
            editable.removeSpan(obj);
            if (start != end) {
                editable.delete(start, end);
            }
        }
        pendingSpans.clear();
    }

}
