/*
 * Builds one lookup from text code to drawable resource ID by zipping five category pairs of
 * lists, once, at class initialisation: people, nature, objects, cars, then symbols. HashMap.put
 * replaces any existing value, so a code that appears in two categories keeps the drawable from
 * whichever category is inserted later.
 */
package com.solberix.emoji.mapping;

import java.util.HashMap;

public class EmojiHashmapUnicodeToDrawable {
    public static HashMap<String,Integer> emojiMap = new HashMap<String, Integer>();
    static {
        // Each loop takes its bound from the drawable list. Extra unicode entries are therefore
        // skipped, and a shorter unicode list throws IndexOutOfBoundsException.
        int size = EmojiDrawableArrayListPeopleCategory.emojiPeople.size();
        for (int i1 = 0; i1 <size ; i1++) {
            emojiMap.put(EmojiUnicodeArrayListPeopleCategory.unicodePeople.get(i1), EmojiDrawableArrayListPeopleCategory.emojiPeople.get(i1));
        }
        int size1 = EmojiDrawableArrayListNatureCategory.emojiNature.size();
        for (int i1 = 0; i1 <size1 ; i1++) {
            emojiMap.put(EmojiUnicodeArrayListNatureCategory.unicodeNature.get(i1), EmojiDrawableArrayListNatureCategory.emojiNature.get(i1));
        }
        int size2 = EmojiDrawableArrayListObjectsCategory.emojiObjects.size();
        for (int i1 = 0; i1 <size2 ; i1++) {
            emojiMap.put(EmojiUnicodeArrayListObjectsCategory.unicodeObjects.get(i1), EmojiDrawableArrayListObjectsCategory.emojiObjects.get(i1));
        }
        int size3 = EmojiDrawableArrayListCarCategory.emojicars.size();
        for (int i1 = 0; i1 <size3 ; i1++) {
            emojiMap.put(EmojiUnicodeArrayListCarCategory.unicodeCar.get(i1), EmojiDrawableArrayListCarCategory.emojicars.get(i1));
        }
        int size4 = EmojiDrawableArrayListSymbolsCategory.emojiSymbols.size();
        for (int i1 = 0; i1 <size4 ; i1++) {
            emojiMap.put(EmojiUnicodeArrayListSymbolsCategory.unicodeSymbols.get(i1), EmojiDrawableArrayListSymbolsCategory.emojiSymbols.get(i1));
        }

    }
}
