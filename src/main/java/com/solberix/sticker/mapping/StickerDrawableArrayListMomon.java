/*
 * Holds the ids of the sixteen momo_ drawable resources in a fixed order.
 */
package com.solberix.sticker.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class StickerDrawableArrayListMomon {

    /**
     * Index follows add order, so index 0 is momo_1 and index 15 is momo_16.
     */
    public static ArrayList<Integer> stickerMomon = new ArrayList<Integer>();

    static {

        // The block runs once, when the class is first initialized and after the field
        // initializer, so the list is full before any outside read.
        stickerMomon.add(R.drawable.momo_1);
        stickerMomon.add(R.drawable.momo_2);
        stickerMomon.add(R.drawable.momo_3);
        stickerMomon.add(R.drawable.momo_4);
        stickerMomon.add(R.drawable.momo_5);
        stickerMomon.add(R.drawable.momo_6);
        stickerMomon.add(R.drawable.momo_7);
        stickerMomon.add(R.drawable.momo_8);
        stickerMomon.add(R.drawable.momo_9);
        stickerMomon.add(R.drawable.momo_10);
        stickerMomon.add(R.drawable.momo_11);
        stickerMomon.add(R.drawable.momo_12);
        stickerMomon.add(R.drawable.momo_13);
        stickerMomon.add(R.drawable.momo_14);
        stickerMomon.add(R.drawable.momo_15);
        stickerMomon.add(R.drawable.momo_16);


    }

}
