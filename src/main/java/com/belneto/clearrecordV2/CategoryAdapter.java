/*
 * Renders each category row of the drawer list from the activity's category list. Every call
 * inflates a new row and tints it when its position equals the activity's
 * selectedCategoryPosition. It then fills in the category name, the category color at half alpha,
 * and a count taken from the playlist fragment's categoriesCount list at the same position.
 */
package com.belneto.clearrecordV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneto.clearrecordlite.R;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<Category>{    
  Context context;
  final PlayListActivity activity;

  public CategoryAdapter(PlayListActivity playList, Context context,int layoutResourceId,
      ArrayList<Category> categories) {
    super(context, layoutResourceId, categories);
    this.activity = playList;
    this.context = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View rowView;
    Category category = getItem(position);
    String name = category.getName();

    //Inflate the category row template
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rowView = inflater.inflate(R.layout.category_row_layout, parent, false);

    // Only one row can match, so redrawing the list after selectedCategoryPosition changes moves
    // the highlight to the clicked row.
    if (activity.selectedCategoryPosition == position) {
      rowView.setBackgroundColor(activity.getResources().getColor(R.color.lighterGray));
    }

    TextView categoryName = (TextView) rowView.findViewById(R.id.categoryName);
    categoryName.setText(name);

    ImageView imageView = (ImageView)rowView.findViewById(R.id.category_image_color);
    int categoryColor = category.getColor();
    imageView.setBackgroundColor(Utils.adjustAlpha(categoryColor, 0.5f));
    
    TextView categoryCount = (TextView) rowView.findViewById(R.id.category_count_value);
	// The fragment is looked up on every call rather than stored, so the row always reads the
	// fragment's current count list.
	PlayListFragment playListFragment = (PlayListFragment) activity.getFragmentManager().findFragmentById(R.id.recordlist);		
    // The count is indexed by row position, so categoriesCount must follow the adapter's category
    // order and hold an entry for each shown position, or get throws IndexOutOfBoundsException.
    categoryCount.setText(String.valueOf(playListFragment.categoriesCount.get(position)));

    return rowView;
  }

  public void notifyAdapter() {
    notifyDataSetChanged();
  }
}
