/*
 * Supplies the sixteen pattern strings geek_1 to geek_16, in numeric order, through a public
 * static list that is filled once when the class is initialized.
 */
package com.solberix.sticker.mapping;

import java.util.ArrayList;

public class StickerPatternArrayListGeek {

    public static ArrayList<String> stickerGeek = new ArrayList<String>();

    static {
        // Index matters here. StickerHashmapPatternToDrawable pairs entry i with entry i of the
        // geek drawable list, so reordering changes which image a string resolves to.
        stickerGeek.add("geek_1");
        stickerGeek.add("geek_2");
        stickerGeek.add("geek_3");
        stickerGeek.add("geek_4");
        stickerGeek.add("geek_5");
        stickerGeek.add("geek_6");
        stickerGeek.add("geek_7");
        stickerGeek.add("geek_8");
        stickerGeek.add("geek_9");
        stickerGeek.add("geek_10");
        stickerGeek.add("geek_11");
        stickerGeek.add("geek_12");
        stickerGeek.add("geek_13");
        stickerGeek.add("geek_14");
        stickerGeek.add("geek_15");
        stickerGeek.add("geek_16");
    }
}
