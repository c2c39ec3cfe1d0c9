/*
 * Holds the ids of the sixteen peng_ drawable resources in a fixed order.
 */
package com.solberix.sticker.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class StickerDrawableArrayListPenguin {

    /**
     * Position in the list follows add order, so index 0 holds peng_1 and index 15 holds peng_16.
     */
    public static ArrayList<Integer> stickerPenguin = new ArrayList<Integer>();

    static {

        // Runs once at class initialization, right after the list is created, so all sixteen ids
        // are in place before another class reads the field.
        stickerPenguin.add(R.drawable.peng_1);
        stickerPenguin.add(R.drawable.peng_2);
        stickerPenguin.add(R.drawable.peng_3);
        stickerPenguin.add(R.drawable.peng_4);
        stickerPenguin.add(R.drawable.peng_5);
        stickerPenguin.add(R.drawable.peng_6);
        stickerPenguin.add(R.drawable.peng_7);
        stickerPenguin.add(R.drawable.peng_8);
        stickerPenguin.add(R.drawable.peng_9);
        stickerPenguin.add(R.drawable.peng_10);
        stickerPenguin.add(R.drawable.peng_11);
        stickerPenguin.add(R.drawable.peng_12);
        stickerPenguin.add(R.drawable.peng_13);
        stickerPenguin.add(R.drawable.peng_14);
        stickerPenguin.add(R.drawable.peng_15);
        stickerPenguin.add(R.drawable.peng_16);


    }

}
