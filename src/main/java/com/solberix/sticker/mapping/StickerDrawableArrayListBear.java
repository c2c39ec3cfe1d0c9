/*
 * Holds the ids of the sixteen bear_ drawable resources in a fixed order.
 */
package com.solberix.sticker.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class StickerDrawableArrayListBear {

    /**
     * Index follows add order, so index 0 is bear_1 and index 15 is bear_16.
     */
    public static ArrayList<Integer> stickerBear = new ArrayList<Integer>();

    static {

        // The block runs once at class initialization, after the field initializer, so the list is
        // full before any outside read.
        stickerBear.add(R.drawable.bear_1);
        stickerBear.add(R.drawable.bear_2);
        stickerBear.add(R.drawable.bear_3);
        stickerBear.add(R.drawable.bear_4);
        stickerBear.add(R.drawable.bear_5);
        stickerBear.add(R.drawable.bear_6);
        stickerBear.add(R.drawable.bear_7);
        stickerBear.add(R.drawable.bear_8);
        stickerBear.add(R.drawable.bear_9);
        stickerBear.add(R.drawable.bear_10);
        stickerBear.add(R.drawable.bear_11);
        stickerBear.add(R.drawable.bear_12);
        stickerBear.add(R.drawable.bear_13);
        stickerBear.add(R.drawable.bear_14);
        stickerBear.add(R.drawable.bear_15);
        stickerBear.add(R.drawable.bear_16);

    }

}
