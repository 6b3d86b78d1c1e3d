package com.belneto.clearrecordV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belneto.clearrecordlite.R;

/**
 * Supplies one cell per entry in the activity's colorList to the color grid in the new-category
 * dialog.
 */
public class ImageAdapter extends BaseAdapter {
  private Context mContext;
  final PlayListActivity activity;

  public ImageAdapter(PlayListActivity activity, Context c) {
    this.activity = activity;
    mContext = c;
  }

  public int getCount() {
    return activity.colorList.length;
  }

  public Object getItem(int position) {
    return null;
  }

  public long getItemId(int position) {
    return 0;
  }

  // create a new ImageView for each item referenced by the Adapter
  public View getView(int position, View convertView, ViewGroup parent) {
    View item;
    LayoutInflater inflater =
        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A new cell is inflated on every call and convertView is not reused, so the highlight below
    // never carries over from a recycled view.
    item = inflater.inflate(R.layout.color_grid_layout,  null);
    // Fixed 150x150 pixel cells, not density-scaled.
    item.setLayoutParams(new AbsListView.LayoutParams(150,150));

    if(activity.selectedPosition == position) {
      item.setBackgroundColor(activity.getResources().getColor(R.color.lighterGray));
    }

    ImageView imageView = (ImageView)item.findViewById(R.id.image_color);
    // Drawn at half alpha, the same way CategoryAdapter draws category colors, so the grid swatch
    // matches how the category will look.
    imageView.setBackgroundColor(Utils.adjustAlpha(activity.getResources().getColor(activity.colorList[position]), 0.5f));
    
    return item;
  }
}
