/*
 * Shows a list of Wallpaper items, each as an icon and a title. getView inflates list_row when no
 * view can be reused, caches the icon and title views in a WallpaperViewHolder stored as the
 * view's tag, and reuses that holder for recycled views. Each bind sets the title text and uses
 * getImage as a drawable resource id.
 */
package com.solberix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberix.pojos.Wallpaper;
import com.wespeek.chat.R;

import java.util.List;

public class WallpaperAdpater extends ArrayAdapter<Wallpaper> {

	/**
	 * Kept as a field and overwritten on every getView call, so it only refers to the row bound
	 * most recently.
	 */
	WallpaperViewHolder holder;
	

	public WallpaperAdpater(Context context, List<Wallpaper> wallpapers) {
		super(context, R.layout.list_row, wallpapers);
		
	}
		

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		
			if (convertView == null) {

				// Inflating with a null parent means the root layout's parameters are not resolved
				// against the list.
				view = layoutInflater.inflate(R.layout.list_row, null);

				holder = new WallpaperViewHolder(this);
				holder.iconView = (ImageView)view.findViewById(R.id.icon);
				holder.titleView = (TextView)view.findViewById(R.id.title);
				
				view.setTag(holder);
			} else {
				view = convertView;
				// A recycled view is expected to carry the holder set when it was first inflated;
				// a view without one would fail on the title lookup below.
				holder = (WallpaperViewHolder) view.getTag();
			}
		
		Wallpaper wallpaper = getItem(position);
		
		holder.titleView.setText(wallpaper.getTitle());
		// getImage must return a valid drawable resource id, since it goes straight to
		// setImageResource.
		holder.iconView.setImageResource(wallpaper.getImage());
			return view;
	}
	
}
