/*
 * Holds the sixteen skat drawable resource IDs in one public static list, which is filled once in
 * numeric order when the class is first initialized. StickerHashmapPatternToDrawable reads this
 * list by index.
 */
package com.solberix.sticker.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class StickerDrawableArrayListSkaterBoy {

    public static ArrayList<Integer> stickerSkaterBoy = new ArrayList<Integer>();

    static {

        // Order matters here. Entry i is paired with entry i of
        // StickerPatternArrayListSkaterBoy.stickerSkaterBoy, so index 0 links "skat_1" to
        // R.drawable.skat_1. Inserting or reordering entries shifts every later pairing.
        stickerSkaterBoy.add(R.drawable.skat_1);
        stickerSkaterBoy.add(R.drawable.skat_2);
        stickerSkaterBoy.add(R.drawable.skat_3);
        stickerSkaterBoy.add(R.drawable.skat_4);
        stickerSkaterBoy.add(R.drawable.skat_5);
        stickerSkaterBoy.add(R.drawable.skat_6);
        stickerSkaterBoy.add(R.drawable.skat_7);
        stickerSkaterBoy.add(R.drawable.skat_8);
        stickerSkaterBoy.add(R.drawable.skat_9);
        stickerSkaterBoy.add(R.drawable.skat_10);
        stickerSkaterBoy.add(R.drawable.skat_11);
        stickerSkaterBoy.add(R.drawable.skat_12);
        stickerSkaterBoy.add(R.drawable.skat_13);
        stickerSkaterBoy.add(R.drawable.skat_14);
        stickerSkaterBoy.add(R.drawable.skat_15);
        stickerSkaterBoy.add(R.drawable.skat_16);
    }
}
