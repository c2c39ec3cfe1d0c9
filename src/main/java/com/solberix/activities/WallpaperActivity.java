/*
 * Builds the wallpaper list from two resource arrays, titles and images, matched by index. A tap
 * saves the chosen drawable's entry name and closes the screen. SingleChatActivity turns that name
 * back into a resource with getIdentifier.
 */
package com.solberix.activities;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.ListView;

import com.solberix.adapters.WallpaperAdpater;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.pojos.Wallpaper;
import com.wespeek.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the chat wallpaper: the one tapped is kept (pref CHAT_WALLPAPER, its drawable's name) for
 * the chat screens' background.
 */
public class WallpaperActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.chat_wallpaper);
      final List<Wallpaper> wallpapers = new ArrayList<>();
      String[] titles = getResources().getStringArray(R.array.wallpaper_titles);
      TypedArray images = getResources().obtainTypedArray(R.array.wallpaper_images);
      // The loop runs over the titles, and each image is taken at the same index. An image entry
      // that is not a resource reference gives id 0.
      for (int i = 0; i < titles.length; i++) {
         wallpapers.add(new Wallpaper(titles[i], images.getResourceId(i, 0)));
      }
      // A TypedArray must be recycled once it has been read.
      images.recycle();
      ListView list = new ListView(this);
      list.setAdapter(new WallpaperAdpater(this, wallpapers));
      list.setOnItemClickListener((parent, view, position, id) -> {
         // The entry name is stored instead of the numeric id: a drawable named wall_blue is saved
         // as "wall_blue".
         PreferenceHelper.save("CHAT_WALLPAPER", getResources().getResourceEntryName(wallpapers.get(position).getImage()));
         finish();
      });
      setContentView(list);
   }
}
