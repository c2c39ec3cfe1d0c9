/*
 * Supplies the sixteen pattern strings litt_1 to litt_16, in numeric order, through a public
 * static list that is filled once when the class is initialized and is read by
 * StickerHashmapPatternToDrawable.
 */
package com.solberix.sticker.mapping;

import java.util.ArrayList;

public class StickerPatternArrayListLittleDyno {

    public static ArrayList<String> stickerLittleDyno = new ArrayList<String>();

    static {
        // Index matters here. Entry i is paired with entry i of
        // StickerDrawableArrayListLittleDyno.stickerLittleDyno, so reordering these lines changes
        // which image each string resolves to.
        stickerLittleDyno.add("litt_1");
        stickerLittleDyno.add("litt_2");
        stickerLittleDyno.add("litt_3");
        stickerLittleDyno.add("litt_4");
        stickerLittleDyno.add("litt_5");
        stickerLittleDyno.add("litt_6");
        stickerLittleDyno.add("litt_7");
        stickerLittleDyno.add("litt_8");
        stickerLittleDyno.add("litt_9");
        stickerLittleDyno.add("litt_10");
        stickerLittleDyno.add("litt_11");
        stickerLittleDyno.add("litt_12");
        stickerLittleDyno.add("litt_13");
        stickerLittleDyno.add("litt_14");
        stickerLittleDyno.add("litt_15");
        stickerLittleDyno.add("litt_16");
    }
}
