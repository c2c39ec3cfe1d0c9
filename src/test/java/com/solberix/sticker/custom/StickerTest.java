/*
 * Checks how sticker codes are shown and how the recently used sticker list behaves. The first
 * test reuses EmojiTextViewTest.assertImage to require one span of the sticker's drawable over the
 * whole code. The second adds stickers through RecentlyUsedStickers.addSticker and reads its
 * static name and drawable lists, along with how many times the refresh listener was called.
 */
package com.solberix.sticker.custom;

import static com.solberix.emoji.custom.EmojiTextViewTest.assertImage;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.solberix.customemoji.R;
import com.solberix.sticker.mapping.RecentlyUsedStickers;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stickerCodeShowsItsStickerAndTheLongerCodeWins() {
        EmojiTextView view = new EmojiTextView(context);
        // The code's seven characters must be covered by a single span, ruling out a span on any
        // shorter code.
        view.setEmojiText("happ_12");
        Spanned shown = (Spanned) view.getText();
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertImage(context, shown, spans[0], 0, 7, R.drawable.happ_12);
    }

    @Test
    public void recentStickersKeepTheLatestFirstWithoutRepeatsUpToThirty() {
        // A one-element array, so the lambda can increase the count.
        int[] refreshes = {0};
        RecentlyUsedStickers.RefreshGridViewAdapterListener listener = () -> refreshes[0]++;
        RecentlyUsedStickers.addSticker("bear_1", R.drawable.bear_1, listener);
        RecentlyUsedStickers.addSticker("geek_2", R.drawable.geek_2, listener);
        // Adding bear_1 again moves it back to the front instead of listing it twice.
        RecentlyUsedStickers.addSticker("bear_1", R.drawable.bear_1, listener);
        assertEquals(Arrays.asList("bear_1", "geek_2"), RecentlyUsedStickers.stickerUnicodeArrayListRecentcategory);
        assertEquals(Arrays.asList(R.drawable.bear_1, R.drawable.geek_2), RecentlyUsedStickers.stickerDrawableArrayListRecentCategory);
        // The listener runs on every add, the repeated one included.
        assertEquals(3, refreshes[0]);
        for (int i = 1; i <= 16; i++) {
            // The drawable ids here are plain numbers; only the names and the sizes of the lists
            // are checked.
            RecentlyUsedStickers.addSticker("mons_" + i, i, listener);
            RecentlyUsedStickers.addSticker("vamp_" + i, 100 + i, listener);
        }
        // 32 new codes plus bear_1 and geek_2 make 34 distinct entries; the cap of 30 drops the
        // four oldest, bear_1, geek_2, mons_1 and vamp_1.
        assertEquals(30, RecentlyUsedStickers.stickerUnicodeArrayListRecentcategory.size());
        assertEquals(30, RecentlyUsedStickers.stickerDrawableArrayListRecentCategory.size());
        assertEquals("vamp_16", RecentlyUsedStickers.stickerUnicodeArrayListRecentcategory.get(0));
        // Newest first, the list runs vamp_16, mons_16, vamp_15 and so on down to vamp_2 and
        // mons_2, which lands at index 29.
        assertEquals("mons_2", RecentlyUsedStickers.stickerUnicodeArrayListRecentcategory.get(29));
    }
}
