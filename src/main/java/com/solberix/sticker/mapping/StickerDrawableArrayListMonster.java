/*
 * Holds the ids of the sixteen mons_ drawable resources in a fixed order.
 */
package com.solberix.sticker.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class StickerDrawableArrayListMonster {

    /**
     * Position in the list follows add order, so index 0 holds mons_1 and index 15 holds mons_16.
     */
    public static ArrayList<Integer> stickerMonster = new ArrayList<Integer>();

    static {

        // Runs once at class initialization, right after the list is created, so all sixteen ids
        // are in place before another class reads the field.
        stickerMonster.add(R.drawable.mons_1);
        stickerMonster.add(R.drawable.mons_2);
        stickerMonster.add(R.drawable.mons_3);
        stickerMonster.add(R.drawable.mons_4);
        stickerMonster.add(R.drawable.mons_5);
        stickerMonster.add(R.drawable.mons_6);
        stickerMonster.add(R.drawable.mons_7);
        stickerMonster.add(R.drawable.mons_8);
        stickerMonster.add(R.drawable.mons_9);
        stickerMonster.add(R.drawable.mons_10);
        stickerMonster.add(R.drawable.mons_11);
        stickerMonster.add(R.drawable.mons_12);
        stickerMonster.add(R.drawable.mons_13);
        stickerMonster.add(R.drawable.mons_14);
        stickerMonster.add(R.drawable.mons_15);
        stickerMonster.add(R.drawable.mons_16);


    }

}
