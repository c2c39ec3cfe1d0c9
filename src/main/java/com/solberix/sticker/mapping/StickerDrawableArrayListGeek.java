/*
 * Holds the ids of the sixteen geek_ drawable resources in a fixed order.
 */
package com.solberix.sticker.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class StickerDrawableArrayListGeek {

    /**
     * Position follows the order of the adds, so index 0 is geek_1 and index 15 is geek_16.
     */
    public static ArrayList<Integer> stickerGeek = new ArrayList<Integer>();

    static {

        // Runs once at class initialization, after the list exists, so all ids are present before
        // another class reads the field.
        stickerGeek.add(R.drawable.geek_1);
        stickerGeek.add(R.drawable.geek_2);
        stickerGeek.add(R.drawable.geek_3);
        stickerGeek.add(R.drawable.geek_4);
        stickerGeek.add(R.drawable.geek_5);
        stickerGeek.add(R.drawable.geek_6);
        stickerGeek.add(R.drawable.geek_7);
        stickerGeek.add(R.drawable.geek_8);
        stickerGeek.add(R.drawable.geek_9);
        stickerGeek.add(R.drawable.geek_10);
        stickerGeek.add(R.drawable.geek_11);
        stickerGeek.add(R.drawable.geek_12);
        stickerGeek.add(R.drawable.geek_13);
        stickerGeek.add(R.drawable.geek_14);
        stickerGeek.add(R.drawable.geek_15);
        stickerGeek.add(R.drawable.geek_16);

    }

}
