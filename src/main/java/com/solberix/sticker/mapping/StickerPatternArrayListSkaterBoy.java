/*
 * Supplies the sixteen pattern strings skat_1 to skat_16, in numeric order, through a public
 * static list that is filled once when the class is initialized. Each string matches the name of
 * the drawable at the same index.
 */
package com.solberix.sticker.mapping;

import java.util.ArrayList;

public class StickerPatternArrayListSkaterBoy {

    public static ArrayList<String> stickerSkaterBoy = new ArrayList<String>();

    static {
        // StickerHashmapPatternToDrawable pairs this list with
        // StickerDrawableArrayListSkaterBoy.stickerSkaterBoy by index. For example, index 4 links
        // "skat_5" to R.drawable.skat_5, so the two lists must keep the same order.
        stickerSkaterBoy.add("skat_1");
        stickerSkaterBoy.add("skat_2");
        stickerSkaterBoy.add("skat_3");
        stickerSkaterBoy.add("skat_4");
        stickerSkaterBoy.add("skat_5");
        stickerSkaterBoy.add("skat_6");
        stickerSkaterBoy.add("skat_7");
        stickerSkaterBoy.add("skat_8");
        stickerSkaterBoy.add("skat_9");
        stickerSkaterBoy.add("skat_10");
        stickerSkaterBoy.add("skat_11");
        stickerSkaterBoy.add("skat_12");
        stickerSkaterBoy.add("skat_13");
        stickerSkaterBoy.add("skat_14");
        stickerSkaterBoy.add("skat_15");
        stickerSkaterBoy.add("skat_16");
    }
}
