/*
 * Supplies the sixteen pattern strings gery_1 to gery_16, in numeric order, through a public
 * static list that is filled once when the class is initialized.
 */
package com.solberix.sticker.mapping;

import java.util.ArrayList;

public class StickerPatternArrayListGery {

    public static ArrayList<String> stickerGery = new ArrayList<String>();

    static {
        // Index matters here. StickerHashmapPatternToDrawable pairs entry i with entry i of the
        // gery drawable list, so reordering changes which image a string resolves to.
        stickerGery.add("gery_1");
        stickerGery.add("gery_2");
        stickerGery.add("gery_3");
        stickerGery.add("gery_4");
        stickerGery.add("gery_5");
        stickerGery.add("gery_6");
        stickerGery.add("gery_7");
        stickerGery.add("gery_8");
        stickerGery.add("gery_9");
        stickerGery.add("gery_10");
        stickerGery.add("gery_11");
        stickerGery.add("gery_12");
        stickerGery.add("gery_13");
        stickerGery.add("gery_14");
        stickerGery.add("gery_15");
        stickerGery.add("gery_16");
    }
}
