/*
 * LinkedHashMap that drops its eldest entry whenever a put takes the size past 100, so it never
 * holds more than 100 text-to-Spannable entries.
 */
package com.solberix.emoji.custom;

import android.text.Spannable;

import java.util.LinkedHashMap;
import java.util.Map;

final class SpannableLruCache extends LinkedHashMap<CharSequence,Spannable>									{	
	private static final long serialVersionUID = 1L;

	SpannableLruCache(int initialCapacity, float loadFactor, boolean accessOrder)
	{
		super(initialCapacity, loadFactor, accessOrder);
	}
	
	@Override
	protected boolean removeEldestEntry(Map.Entry<CharSequence, Spannable> eldest)
	{
		return size()>100;
	}
}
