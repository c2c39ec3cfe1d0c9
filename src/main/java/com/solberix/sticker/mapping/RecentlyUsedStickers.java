package com.solberix.sticker.mapping;

import java.util.ArrayList;

/**
 * Keeps two parallel lists, image ids and text, where the same index describes the same sticker,
 * newest first.
 */
public class RecentlyUsedStickers {
    private static final int MAX_RECENT_STICKERS = 30;

    public static ArrayList<Integer> stickerDrawableArrayListRecentCategory = new ArrayList<Integer>();
    public static ArrayList<String> stickerUnicodeArrayListRecentcategory = new ArrayList<String>();

    public interface RefreshGridViewAdapterListener {
        void onNewStickerUsed();
    }

    public static void addSticker(String stickerUnicode, Integer stickerImageId, RefreshGridViewAdapterListener listener) {
        int sizeOfStickerDrawableArrayListRecentCategory = stickerDrawableArrayListRecentCategory.size();

        // Membership is checked by image id only; the text list is assumed to match it.
        if (!stickerDrawableArrayListRecentCategory.contains(stickerImageId)) {
            if (sizeOfStickerDrawableArrayListRecentCategory < MAX_RECENT_STICKERS) {    //there is still room, so just add the sticker at the beginning
                stickerDrawableArrayListRecentCategory.add(0, stickerImageId);
                stickerUnicodeArrayListRecentcategory.add(0, stickerUnicode);
            } else {

                //if this sticker is not present in the sticker recent category and the list is full, then we need to replace the
                //last sticker in the list with the new sticker

                stickerDrawableArrayListRecentCategory.remove((MAX_RECENT_STICKERS - 1));
                stickerUnicodeArrayListRecentcategory.remove((MAX_RECENT_STICKERS - 1));

                stickerDrawableArrayListRecentCategory.add(0, stickerImageId);
                stickerUnicodeArrayListRecentcategory.add(0, stickerUnicode);

            }
        } else {
            // Removing an Integer object calls remove(Object), not remove(index), so the value
            // itself is removed.
            stickerDrawableArrayListRecentCategory.remove(stickerImageId);            // this sticker is already present in the stickers list, so we just need to rearrange it in the beginning of the list
            stickerUnicodeArrayListRecentcategory.remove(stickerUnicode);

            stickerDrawableArrayListRecentCategory.add(0, stickerImageId);
            stickerUnicodeArrayListRecentcategory.add(0, stickerUnicode);
        }

        // The listener must not be null; it is called after every add or move.
        listener.onNewStickerUsed();

    }

}
