/*
 * Turns sticker text inside a CharSequence into ImageSpans that show the matching drawable. A
 * static block compiles one literal pattern per entry of the sticker map. getSmiledText wraps the
 * text in a new Spannable and runs addEmoticonSpans over it. It caches the result under the text,
 * so equal text later gets the same Spannable object back.
 */
package com.solberix.sticker.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.solberix.emoji.mapping.EmojiHashmapUnicodeToDrawable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns known sticker text into image spans, reusing results through a text-keyed cache.
 */
public class EmoticonUtils {

    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    private static final Map<Pattern, Integer> emoticonPatterns = new HashMap<Pattern, Integer>();

    private static HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();

    private static final int CACHE_SIZE = 100;


    /**
     * Access order is false, so entries are evicted in insertion order, however often they are
     * read.
     */
    private static LinkedHashMap<CharSequence, Spannable> smileyCache = new SpannableLruCache(CACHE_SIZE, 0.75f, false);

    static {
        emojiMap = com.solberix.sticker.mapping.StickerHashmapPatternToDrawable.stickerMap; //getting the hashmap from this holder class

        for (HashMap.Entry<String, Integer> set : emojiMap.entrySet()) {
            addEmoticonPattern(emoticonPatterns, set.getKey(), set.getValue());
        }
    }

    private static void addEmoticonPattern(Map<Pattern, Integer> map, String smiley, int resource) {
        // Pattern.quote makes the key match as literal text.
        map.put(Pattern.compile(Pattern.quote(smiley)), resource);
    }

    private static Spannable addEmoticonSpans(Context context, Spannable spannable, int emojiSize) {
        for (Map.Entry<Pattern, Integer> entry : emoticonPatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // A span lying wholly inside the match is replaced, but one reaching outside it
                // blocks this match. For a match at 1..5, a span over 2..4 is dropped and a new
                // one is set on 1..5.
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                if (set) {
                    Drawable drawable = context.getResources().getDrawable(entry.getValue());
                    drawable.setBounds(0, 0, emojiSize, emojiSize);
                    spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }

    public static Spannable getSmiledText(Context context, CharSequence text, int emojiSize) {

        Spannable spannable;
        // emojiSize is not part of the key, so a hit keeps the size used when the entry was made.
        if (smileyCache.containsKey(text))
            spannable = smileyCache.get(text);
        else {
            spannable = addEmoticonSpans(context, spannableFactory.newSpannable(text), emojiSize);
            smileyCache.put(text, spannable);
        }
        return spannable;
    }

}
