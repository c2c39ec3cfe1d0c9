/*
 * Checks that EmojiTextView.setEmojiText keeps its text as written but lays image spans over known
 * shortcodes, leaving unknown ones as plain text. Also checks that EmoticonUtils.getSmiledText
 * returns the very same object when asked twice for the same text and size. assertImage is public
 * and static because StickerTest uses it too.
 */
package com.solberix.emoji.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.solberix.customemoji.R;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiTextViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shortcodesBecomeSizedImagesAndUnknownCodesStayText() {
        EmojiTextView view = new EmojiTextView(context);
        view.setEmojiText("hi :smile: and :dog: :no_such_code:");
        Spanned shown = (Spanned) view.getText();
        assertEquals("hi :smile: and :dog: :no_such_code:", shown.toString());
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        // The order of the returned spans is not relied on, so they are sorted by start position
        // before being indexed.
        Arrays.sort(spans, Comparator.comparingInt(shown::getSpanStart));
        assertEquals(2, spans.length);
        // "hi " is 3 characters and ":smile:" is 7, so the span runs from 3 to an exclusive end of
        // 10; " and " moves ":dog:" to 15..20, and ":no_such_code:" gets no span.
        assertImage(context, shown, spans[0], 3, 10, R.drawable.smile);
        assertImage(context, shown, spans[1], 15, 20, R.drawable.dog);
    }

    @Test
    public void sameTextComesBackFromTheCache() {
        // assertSame checks object identity, so equal but separately built results would fail.
        assertSame(EmoticonUtils.getSmiledText(context, "again :dog:", 27),
                EmoticonUtils.getSmiledText(context, "again :dog:", 27));
    }

    /** Checks that the span covers start..end with the given drawable at the emoji size (20 + 7). */
    public static void assertImage(Context context, Spanned text, ImageSpan span, int start, int end, int drawable) {
        assertEquals(start, text.getSpanStart(span));
        assertEquals(end, text.getSpanEnd(span));
        // The drawables are separate instances, so their shared constant state is compared
        // instead.
        assertSame(context.getDrawable(drawable).getConstantState(), span.getDrawable().getConstantState());
        assertEquals(27, span.getDrawable().getBounds().width());
        assertEquals(27, span.getDrawable().getBounds().height());
    }
}
