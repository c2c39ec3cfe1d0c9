/*
 * Holds the ids of the sixteen happ_ drawable resources in a fixed order.
 */
package com.solberix.sticker.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class StickerDrawableArrayListHappyGhost {

    /**
     * Position in the list follows add order, so index 0 holds happ_1 and index 15 holds happ_16.
     */
    public static ArrayList<Integer> stickerHappyGhost = new ArrayList<Integer>();

    static {

        // Static initializers run in textual order when the class is first initialized, so the
        // list is created and then filled before other code can read it.
        stickerHappyGhost.add(R.drawable.happ_1);
        stickerHappyGhost.add(R.drawable.happ_2);
        stickerHappyGhost.add(R.drawable.happ_3);
        stickerHappyGhost.add(R.drawable.happ_4);
        stickerHappyGhost.add(R.drawable.happ_5);
        stickerHappyGhost.add(R.drawable.happ_6);
        stickerHappyGhost.add(R.drawable.happ_7);
        stickerHappyGhost.add(R.drawable.happ_8);
        stickerHappyGhost.add(R.drawable.happ_9);
        stickerHappyGhost.add(R.drawable.happ_10);
        stickerHappyGhost.add(R.drawable.happ_11);
        stickerHappyGhost.add(R.drawable.happ_12);
        stickerHappyGhost.add(R.drawable.happ_13);
        stickerHappyGhost.add(R.drawable.happ_14);
        stickerHappyGhost.add(R.drawable.happ_15);
        stickerHappyGhost.add(R.drawable.happ_16);


    }

}
