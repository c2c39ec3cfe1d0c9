/*
 * Holds the ids of the fifteen pira_ drawable resources in a fixed order.
 */
package com.solberix.sticker.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class StickerDrawableArrayListPirate {

    /**
     * Index follows add order, so index 0 is pira_1 and index 14 is pira_15.
     */
    public static ArrayList<Integer> stickerPirate = new ArrayList<Integer>();

    static {

        // The block runs once at class initialization, after the field initializer, so the list is
        // full before any outside read.
        stickerPirate.add(R.drawable.pira_1);
        stickerPirate.add(R.drawable.pira_2);
        stickerPirate.add(R.drawable.pira_3);
        stickerPirate.add(R.drawable.pira_4);
        stickerPirate.add(R.drawable.pira_5);
        stickerPirate.add(R.drawable.pira_6);
        stickerPirate.add(R.drawable.pira_7);
        stickerPirate.add(R.drawable.pira_8);
        stickerPirate.add(R.drawable.pira_9);
        stickerPirate.add(R.drawable.pira_10);
        stickerPirate.add(R.drawable.pira_11);
        stickerPirate.add(R.drawable.pira_12);
        stickerPirate.add(R.drawable.pira_13);
        stickerPirate.add(R.drawable.pira_14);
        stickerPirate.add(R.drawable.pira_15);


    }

}
