/*
 * Holds the ids of the sixteen litt_ drawable resources in a fixed order.
 */
package com.solberix.sticker.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class StickerDrawableArrayListLittleDyno {

    /**
     * Position in the list follows add order, so index 0 holds litt_1 and index 15 holds litt_16.
     */
    public static ArrayList<Integer> stickerLittleDyno = new ArrayList<Integer>();

    static {

        // Static initializers run in textual order when the class is first initialized, so the
        // list is created and then filled before any other code reads it.
        stickerLittleDyno.add(R.drawable.litt_1);
        stickerLittleDyno.add(R.drawable.litt_2);
        stickerLittleDyno.add(R.drawable.litt_3);
        stickerLittleDyno.add(R.drawable.litt_4);
        stickerLittleDyno.add(R.drawable.litt_5);
        stickerLittleDyno.add(R.drawable.litt_6);
        stickerLittleDyno.add(R.drawable.litt_7);
        stickerLittleDyno.add(R.drawable.litt_8);
        stickerLittleDyno.add(R.drawable.litt_9);
        stickerLittleDyno.add(R.drawable.litt_10);
        stickerLittleDyno.add(R.drawable.litt_11);
        stickerLittleDyno.add(R.drawable.litt_12);
        stickerLittleDyno.add(R.drawable.litt_13);
        stickerLittleDyno.add(R.drawable.litt_14);
        stickerLittleDyno.add(R.drawable.litt_15);
        stickerLittleDyno.add(R.drawable.litt_16);


    }

}
