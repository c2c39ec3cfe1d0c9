/*
 * Builds a single lookup from sticker pattern strings to drawable resource IDs. It walks pairs of
 * parallel lists, one pattern list and one drawable list per sticker set. Touching each list's
 * static field first initializes its holder class, so that class's static block has filled the
 * list before the pairing loop reads it. The map is built once, when this class is first
 * initialized.
 */
package com.solberix.sticker.mapping;

import java.util.HashMap;

public class StickerHashmapPatternToDrawable {

    /**
     * Keys are pattern strings such as "vamp_3" and values are R.drawable IDs. HashMap.get returns
     * null for a string that no loop put. The field is public and not final, so any caller can
     * change the shared map.
     */
    public static HashMap<String, Integer> stickerMap = new HashMap<String, Integer>();

    static {
        // Each loop takes its bound from the drawable list's size but also indexes the pattern
        // list. The pattern list must therefore hold at least as many entries, or get(i) throws
        // IndexOutOfBoundsException and initialization of this class fails. Extra pattern entries
        // beyond that size are silently skipped.
        for (int i = 0; i < StickerDrawableArrayListBear.stickerBear.size(); i++) {
            stickerMap.put(StickerPatternArrayListBear.stickerBear.get(i),
                    StickerDrawableArrayListBear.stickerBear.get(i));
        }

        for (int i = 0; i < StickerDrawableArrayListGeek.stickerGeek.size(); i++) {
            stickerMap.put(StickerPatternArrayListGeek.stickerGeek.get(i),
                    StickerDrawableArrayListGeek.stickerGeek.get(i));
        }

        for (int i = 0; i < StickerDrawableArrayListGery.stickerGery.size(); i++) {
            stickerMap.put(StickerPatternArrayListGery.stickerGery.get(i),
                    StickerDrawableArrayListGery.stickerGery.get(i));
        }

        for (int i = 0; i < StickerDrawableArrayListGery.stickerGery.size(); i++) {
            stickerMap.put(StickerPatternArrayListGery.stickerGery.get(i),
                    StickerDrawableArrayListGery.stickerGery.get(i));
        }

        for (int i = 0; i < StickerDrawableArrayListHappyGhost.stickerHappyGhost.size(); i++) {
            stickerMap.put(StickerPatternArrayListHappyGhost.stickerHappyGhost.get(i),
                    StickerDrawableArrayListHappyGhost.stickerHappyGhost.get(i));
        }

        for (int i = 0; i < StickerDrawableArrayListLittleDyno.stickerLittleDyno.size(); i++) {
            stickerMap.put(StickerPatternArrayListLittleDyno.stickerLittleDyno.get(i),
                    StickerDrawableArrayListLittleDyno.stickerLittleDyno.get(i));
        }

        for (int i = 0; i < StickerDrawableArrayListMomon.stickerMomon.size(); i++) {
            stickerMap.put(StickerPatternArrayListMomon.stickerMomon.get(i),
                    StickerDrawableArrayListMomon.stickerMomon.get(i));
        }

        for (int i = 0; i < StickerDrawableArrayListMonster.stickerMonster.size(); i++) {
            stickerMap.put(StickerPatternArrayListMonster.stickerMonster.get(i),
                    StickerDrawableArrayListMonster.stickerMonster.get(i));
        }

        for (int i = 0; i < StickerDrawableArrayListPenguin.stickerPenguin.size(); i++) {
            stickerMap.put(StickerPatternArrayListPenguin.stickerPenguin.get(i),
                    StickerDrawableArrayListPenguin.stickerPenguin.get(i));
        }

        for (int i = 0; i < StickerDrawableArrayListPirate.stickerPirate.size(); i++) {
            stickerMap.put(StickerPatternArrayListPirate.stickerPirate.get(i),
                    StickerDrawableArrayListPirate.stickerPirate.get(i));
        }

        for (int i = 0; i < StickerDrawableArrayListSkaterBoy.stickerSkaterBoy.size(); i++) {
            stickerMap.put(StickerPatternArrayListSkaterBoy.stickerSkaterBoy.get(i),
                    StickerDrawableArrayListSkaterBoy.stickerSkaterBoy.get(i));
        }

        // Here i runs 0 to 15, putting "vamp_1" to R.drawable.vamp_1 first. Because put replaces
        // an existing value, a pattern string shared by two sets keeps the drawable from the loop
        // that runs later.
        for (int i = 0; i < StickerDrawableArrayListVampire.stickerVampire.size(); i++) {
            stickerMap.put(StickerPatternArrayListVampire.stickerVampire.get(i),
                    StickerDrawableArrayListVampire.stickerVampire.get(i));
        }
    }

}
