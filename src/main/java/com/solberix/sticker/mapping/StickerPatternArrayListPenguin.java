/*
 * Fills a static list with the penguin set's sixteen pattern strings once, when the class is first
 * loaded.
 */
package com.solberix.sticker.mapping;

import java.util.ArrayList;

/**
 * Pattern strings for the penguin set, paired by index with StickerDrawableArrayListPenguin.
 */
public class StickerPatternArrayListPenguin {

    /**
     * Any caller can change this list, and inserting or removing an entry shifts every later
     * index.
     */
    public static ArrayList<String> stickerPenguin = new ArrayList<String>();

    static {
        // Index n holds "peng_" followed by n + 1, from "peng_1" at index 0 to "peng_16" at index
        // 15.
        stickerPenguin.add("peng_1");
        stickerPenguin.add("peng_2");
        stickerPenguin.add("peng_3");
        stickerPenguin.add("peng_4");
        stickerPenguin.add("peng_5");
        stickerPenguin.add("peng_6");
        stickerPenguin.add("peng_7");
        stickerPenguin.add("peng_8");
        stickerPenguin.add("peng_9");
        stickerPenguin.add("peng_10");
        stickerPenguin.add("peng_11");
        stickerPenguin.add("peng_12");
        stickerPenguin.add("peng_13");
        stickerPenguin.add("peng_14");
        stickerPenguin.add("peng_15");
        stickerPenguin.add("peng_16");
    }
}
