/*
 * Builds the rows for the edit activity's Tag list. Each row's overflow icon carries its position
 * as the view tag and gets a new TagOverflowClickListener bound to the activity. That listener
 * receives the clicked view, so it can find which tag the row shows.
 */
package com.belneto.clearrecordV2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belneto.clearrecordlite.R;

import java.util.ArrayList;

/**
 * Draws the tag drawer's rows: the tag's name, its time and an overflow button for rename and
 * delete.
 */
class TagListAdapter extends ArrayAdapter<Tag> {

	final EditContainerActivity activity;

	TagListAdapter(EditContainerActivity activity, ArrayList<Tag> tags) {
		super(activity, R.layout.tag_row_layout, tags);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row. That is also why the tests can
		// build rows on demand.
		View rowView = activity.getLayoutInflater().inflate(R.layout.tag_row_layout, parent, false);
		Tag tag = getItem(position);
		((TextView) rowView.findViewById(R.id.tag_name)).setText(tag.tagName);
		((TextView) rowView.findViewById(R.id.tag_time)).setText(Utils.timeToString(tag.duration));
		View overflow = rowView.findViewById(R.id.overflow_image);
		overflow.setTag(position);
		overflow.setOnClickListener(new TagOverflowClickListener(activity));
		return rowView;
	}
}
