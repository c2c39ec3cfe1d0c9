/*
 * Fills a static list with the momon set's sixteen pattern strings once, when the class is first
 * loaded.
 */
package com.solberix.sticker.mapping;

import java.util.ArrayList;

/**
 * Pattern strings for the momon set, paired by index with StickerDrawableArrayListMomon.
 */
public class StickerPatternArrayListMomon {

    /**
     * Any caller can change this list; inserting or removing an entry shifts every later index.
     */
    public static ArrayList<String> stickerMomon = new ArrayList<String>();

    static {
        // Index n holds "momo_" followed by n + 1, from "momo_1" at index 0 to "momo_16" at index
        // 15.
        stickerMomon.add("momo_1");
        stickerMomon.add("momo_2");
        stickerMomon.add("momo_3");
        stickerMomon.add("momo_4");
        stickerMomon.add("momo_5");
        stickerMomon.add("momo_6");
        stickerMomon.add("momo_7");
        stickerMomon.add("momo_8");
        stickerMomon.add("momo_9");
        stickerMomon.add("momo_10");
        stickerMomon.add("momo_11");
        stickerMomon.add("momo_12");
        stickerMomon.add("momo_13");
        stickerMomon.add("momo_14");
        stickerMomon.add("momo_15");
        stickerMomon.add("momo_16");
    }
}
