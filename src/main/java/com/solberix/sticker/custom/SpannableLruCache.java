/*
 * A LinkedHashMap capped at 100 entries by removeEldestEntry. When a put brings the size to 101,
 * the eldest entry in the map's ordering is dropped.
 */
package com.solberix.sticker.custom;

import android.text.Spannable;

import java.util.LinkedHashMap;
import java.util.Map;

final class SpannableLruCache extends LinkedHashMap<CharSequence, Spannable> {

    SpannableLruCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    private static final long serialVersionUID = 1;

    @Override
    protected boolean removeEldestEntry(Map.Entry<CharSequence, Spannable> eldest) {
        return size() > 100;
    }
}
