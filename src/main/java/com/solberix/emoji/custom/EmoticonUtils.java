/*
 * Turns text into a Spannable with emoji images. The static block compiles one literal Pattern per
 * key of EmojiHashmapUnicodeToDrawable.emojiMap. addSmileys puts an ImageSpan with the mapped
 * drawable on each match, and getSmiledText caches results per input text.
 */
package com.solberix.emoji.custom;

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

public class EmoticonUtils 
{
	
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	private static final Map<Pattern,Integer> patterns = new HashMap<Pattern,Integer>();

	private static HashMap <String,Integer> emojiMap = new HashMap<String,Integer>();

	/**
	 * Insertion order drives eviction; putting an existing key again keeps its position.
	 */
	private static LinkedHashMap<CharSequence,Spannable> smileyCache = new SpannableLruCache(100, 0.75f, false);
	static
	{
		emojiMap = EmojiHashmapUnicodeToDrawable.emojiMap;
		
		for (Map.Entry<String, Integer> entry : emojiMap.entrySet())
		{
		    addPattern(patterns,entry.getKey(),entry.getValue());
		}
	}

	private static void addPattern(Map<Pattern,Integer> map,String smile,int resource)
	{
		// Pattern.quote makes regex characters in the key match literally.
		map.put(Pattern.compile(Pattern.quote(smile)), resource);
	}

	
	private static final int CACHE_SIZE=100;

	private static Spannable addSmileys(Context context,Spannable spannable,int emojiSize)
	{
		for(Map.Entry<Pattern,Integer> entry : patterns.entrySet())
		{
			Matcher matcher = entry.getKey().matcher(spannable);
			while(matcher.find())
			{
				boolean set = true;
				// Spans lying wholly inside the match are replaced; a span reaching past either
				// end blocks this match from getting an image.
				for(ImageSpan span : spannable.getSpans(matcher.start() , matcher.end() , ImageSpan.class))
					if(spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end())
						spannable.removeSpan(span);
					else
					{
						set = false;
						break;
					}
				if(set)
				{
					Drawable drawable = context.getResources().getDrawable(entry.getValue());
					drawable.setBounds(0, 0, emojiSize, emojiSize);
					spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannable;
	}

	public static Spannable getSmiledText(Context context,CharSequence text,int emojiSize)
	{
		// The key is the input text alone, so a hit returns spans sized by the call that first
		// stored it.
		Spannable spannable = smileyCache.containsKey(text) ? smileyCache.get(text) : addSmileys(context,spannableFactory.newSpannable(text),emojiSize);
		smileyCache.put(text,spannable);
		return spannable;
	}

}
