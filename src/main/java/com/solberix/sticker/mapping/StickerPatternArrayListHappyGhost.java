/*
 * Fills a static list with the happy ghost set's sixteen pattern strings once, when the class is
 * first loaded.
 */
package com.solberix.sticker.mapping;

import java.util.ArrayList;

/**
 * Pattern strings for the happy ghost set, paired by index with StickerDrawableArrayListHappyGhost.
 */
public class StickerPatternArrayListHappyGhost {

    /**
     * Public, mutable and not final: any caller can change it, and inserting or removing an entry
     * shifts every later index.
     */
    public static ArrayList<String> stickerHappyGhost = new ArrayList<String>();

    static {
        // The order of these calls fixes each index: "happ_1" sits at index 0, so index n holds
        // "happ_" followed by n + 1.
        stickerHappyGhost.add("happ_1");
        stickerHappyGhost.add("happ_2");
        stickerHappyGhost.add("happ_3");
        stickerHappyGhost.add("happ_4");
        stickerHappyGhost.add("happ_5");
        stickerHappyGhost.add("happ_6");
        stickerHappyGhost.add("happ_7");
        stickerHappyGhost.add("happ_8");
        stickerHappyGhost.add("happ_9");
        stickerHappyGhost.add("happ_10");
        stickerHappyGhost.add("happ_11");
        stickerHappyGhost.add("happ_12");
        stickerHappyGhost.add("happ_13");
        stickerHappyGhost.add("happ_14");
        stickerHappyGhost.add("happ_15");
        stickerHappyGhost.add("happ_16");
    }
}
