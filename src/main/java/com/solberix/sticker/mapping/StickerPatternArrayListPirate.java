/*
 * Fills a static list with the pirate set's fifteen pattern strings once, when the class is first
 * loaded.
 */
package com.solberix.sticker.mapping;

import java.util.ArrayList;

/**
 * Pattern strings for the pirate set, paired by index with StickerDrawableArrayListPirate.
 */
public class StickerPatternArrayListPirate {

    /**
     * Any caller can change this list; inserting or removing an entry shifts every later index.
     */
    public static ArrayList<String> stickerPirate = new ArrayList<String>();

    static {
        // Index n holds "pira_" followed by n + 1; the last index is 14, holding "pira_15".
        stickerPirate.add("pira_1");
        stickerPirate.add("pira_2");
        stickerPirate.add("pira_3");
        stickerPirate.add("pira_4");
        stickerPirate.add("pira_5");
        stickerPirate.add("pira_6");
        stickerPirate.add("pira_7");
        stickerPirate.add("pira_8");
        stickerPirate.add("pira_9");
        stickerPirate.add("pira_10");
        stickerPirate.add("pira_11");
        stickerPirate.add("pira_12");
        stickerPirate.add("pira_13");
        stickerPirate.add("pira_14");
        stickerPirate.add("pira_15");
    }
}
