package com.solberix.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * A panel of emoji or stickers that opens in place of the soft keyboard over a given layout; a tap
 * on one hands its code and picture on. Opening the panel that shows already closes it.
 */
public class KeyboardHelper {
   /** Takes the code and the drawable of what was tapped. */
   public interface OnPickListener {
      void onPick(String code, int drawableId);
   }

   private final GridView grid;

   /** A panel of these pictures, by code, in the map's order. */
   public KeyboardHelper(Context context, Map<String, Integer> pictures, final OnPickListener listener) {
      // Codes and drawables are copied in the map's iteration order, which keySet and values
      // share, so position i of each list belongs to the same entry.
      final ArrayList<String> codes = new ArrayList<>(pictures.keySet());
      final ArrayList<Integer> drawables = new ArrayList<>(pictures.values());
      // A 40dp cell in pixels, for example 120 at density 3.0.
      final int size = (int)(40 * context.getResources().getDisplayMetrics().density);
      this.grid = new GridView(context);
      this.grid.setColumnWidth(size);
      this.grid.setNumColumns(GridView.AUTO_FIT);
      // Layout 0 is never inflated, because getView builds every cell itself.
      this.grid.setAdapter(new ArrayAdapter<Integer>(context, 0, drawables) {
         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused, and only its size and picture are set again.
            ImageView view = convertView != null ? (ImageView)convertView : new ImageView(parent.getContext());
            view.setLayoutParams(new GridView.LayoutParams(size, size));
            view.setImageResource(drawables.get(position));
            return view;
         }
      });
      this.grid.setOnItemClickListener((parent, view, position, id) -> listener.onPick(codes.get(position),
            drawables.get(position)));
   }

   public void showKeyboard(RelativeLayout layout) {
      // Counts as open only when this grid sits in the visible layout. With another panel there,
      // this call switches to this one.
      boolean shown = layout.getVisibility() == View.VISIBLE && this.grid.getParent() == layout;
      // Emptied in both cases, which also takes this grid out before it is added again.
      layout.removeAllViews();
      if (shown) {
         layout.setVisibility(View.GONE);
         return;
      }
      ((InputMethodManager)layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
            .hideSoftInputFromWindow(layout.getWindowToken(), 0);
      layout.addView(this.grid, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
      layout.setVisibility(View.VISIBLE);
   }
}
