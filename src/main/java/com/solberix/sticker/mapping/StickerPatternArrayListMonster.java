/*
 * Supplies the sixteen pattern strings mons_1 to mons_16, in numeric order, through a public
 * static list that is filled once when the class is initialized.
 */
package com.solberix.sticker.mapping;

import java.util.ArrayList;

public class StickerPatternArrayListMonster {

    public static ArrayList<String> stickerMonster = new ArrayList<String>();

    static {
        // Index matters here. Entry i is paired with entry i of
        // StickerDrawableArrayListMonster.stickerMonster, so reordering these lines changes which
        // image each string resolves to.
        stickerMonster.add("mons_1");
        stickerMonster.add("mons_2");
        stickerMonster.add("mons_3");
        stickerMonster.add("mons_4");
        stickerMonster.add("mons_5");
        stickerMonster.add("mons_6");
        stickerMonster.add("mons_7");
        stickerMonster.add("mons_8");
        stickerMonster.add("mons_9");
        stickerMonster.add("mons_10");
        stickerMonster.add("mons_11");
        stickerMonster.add("mons_12");
        stickerMonster.add("mons_13");
        stickerMonster.add("mons_14");
        stickerMonster.add("mons_15");
        stickerMonster.add("mons_16");
    }
}
