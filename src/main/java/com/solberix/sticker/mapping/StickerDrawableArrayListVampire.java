/*
 * Holds the sixteen vamp drawable resource IDs in one public static list, which is filled once in
 * numeric order when the class is first initialized. StickerHashmapPatternToDrawable reads this
 * list by index.
 */
package com.solberix.sticker.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class StickerDrawableArrayListVampire {

    public static ArrayList<Integer> stickerVampire = new ArrayList<Integer>();

    static {

        // Position matters here. Entry i is paired with entry i of
        // StickerPatternArrayListVampire.stickerVampire, so index 0 links "vamp_1" to
        // R.drawable.vamp_1. Removing or reordering a line shifts every later pairing.
        stickerVampire.add(R.drawable.vamp_1);
        stickerVampire.add(R.drawable.vamp_2);
        stickerVampire.add(R.drawable.vamp_3);
        stickerVampire.add(R.drawable.vamp_4);
        stickerVampire.add(R.drawable.vamp_5);
        stickerVampire.add(R.drawable.vamp_6);
        stickerVampire.add(R.drawable.vamp_7);
        stickerVampire.add(R.drawable.vamp_8);
        stickerVampire.add(R.drawable.vamp_9);
        stickerVampire.add(R.drawable.vamp_10);
        stickerVampire.add(R.drawable.vamp_11);
        stickerVampire.add(R.drawable.vamp_12);
        stickerVampire.add(R.drawable.vamp_13);
        stickerVampire.add(R.drawable.vamp_14);
        stickerVampire.add(R.drawable.vamp_15);
        stickerVampire.add(R.drawable.vamp_16);
    }
}
