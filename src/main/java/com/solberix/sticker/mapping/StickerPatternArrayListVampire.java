/*
 * Supplies the sixteen pattern strings vamp_1 to vamp_16, in numeric order, through a public
 * static list that is filled once when the class is initialized. Each string matches the drawable
 * name at the same index.
 */
package com.solberix.sticker.mapping;

import java.util.ArrayList;

public class StickerPatternArrayListVampire {

    public static ArrayList<String> stickerVampire = new ArrayList<String>();

    static {
        // Index i here pairs with index i of StickerDrawableArrayListVampire.stickerVampire. For
        // example, index 15 links "vamp_16" to R.drawable.vamp_16, so both lists must keep the
        // same order.
        stickerVampire.add("vamp_1");
        stickerVampire.add("vamp_2");
        stickerVampire.add("vamp_3");
        stickerVampire.add("vamp_4");
        stickerVampire.add("vamp_5");
        stickerVampire.add("vamp_6");
        stickerVampire.add("vamp_7");
        stickerVampire.add("vamp_8");
        stickerVampire.add("vamp_9");
        stickerVampire.add("vamp_10");
        stickerVampire.add("vamp_11");
        stickerVampire.add("vamp_12");
        stickerVampire.add("vamp_13");
        stickerVampire.add("vamp_14");
        stickerVampire.add("vamp_15");
        stickerVampire.add("vamp_16");
    }
}
