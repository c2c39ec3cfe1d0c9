/*
 * Supplies the sixteen pattern strings bear_1 to bear_16, in numeric order, through a public
 * static list that is filled once when the class is initialized.
 */
package com.solberix.sticker.mapping;

import java.util.ArrayList;

public class StickerPatternArrayListBear {

    public static ArrayList<String> stickerBear = new ArrayList<String>();

    static {
        // Index matters here. StickerHashmapPatternToDrawable pairs entry i with entry i of the
        // bear drawable list, so reordering changes which image a string resolves to.
        stickerBear.add("bear_1");
        stickerBear.add("bear_2");
        stickerBear.add("bear_3");
        stickerBear.add("bear_4");
        stickerBear.add("bear_5");
        stickerBear.add("bear_6");
        stickerBear.add("bear_7");
        stickerBear.add("bear_8");
        stickerBear.add("bear_9");
        stickerBear.add("bear_10");
        stickerBear.add("bear_11");
        stickerBear.add("bear_12");
        stickerBear.add("bear_13");
        stickerBear.add("bear_14");
        stickerBear.add("bear_15");
        stickerBear.add("bear_16");
    }
}
