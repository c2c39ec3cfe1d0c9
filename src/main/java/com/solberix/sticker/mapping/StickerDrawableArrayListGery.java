/*
 * Holds the ids of the sixteen gery_ drawable resources in a fixed order.
 */
package com.solberix.sticker.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class StickerDrawableArrayListGery {

    /**
     * Index follows add order, so index 0 is gery_1 and index 15 is gery_16.
     */
    public static ArrayList<Integer> stickerGery = new ArrayList<Integer>();

    static {

        // The static block runs once at class initialization, after the list is created, so any
        // outside read sees all sixteen ids.
        stickerGery.add(R.drawable.gery_1);
        stickerGery.add(R.drawable.gery_2);
        stickerGery.add(R.drawable.gery_3);
        stickerGery.add(R.drawable.gery_4);
        stickerGery.add(R.drawable.gery_5);
        stickerGery.add(R.drawable.gery_6);
        stickerGery.add(R.drawable.gery_7);
        stickerGery.add(R.drawable.gery_8);
        stickerGery.add(R.drawable.gery_9);
        stickerGery.add(R.drawable.gery_10);
        stickerGery.add(R.drawable.gery_11);
        stickerGery.add(R.drawable.gery_12);
        stickerGery.add(R.drawable.gery_13);
        stickerGery.add(R.drawable.gery_14);
        stickerGery.add(R.drawable.gery_15);
        stickerGery.add(R.drawable.gery_16);


    }

}
