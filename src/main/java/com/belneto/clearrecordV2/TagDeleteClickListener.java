/*
 * Confirms deletion of the tag at a list position fixed at construction.
 */
package com.belneto.clearrecordV2;

import android.content.DialogInterface;

import java.util.ArrayList;

class TagDeleteClickListener implements DialogInterface.OnClickListener {

	private final EditContainerActivity activity;
	private final int position;

	TagDeleteClickListener(EditContainerActivity editActivity, int pos) {
		activity = editActivity;
		position = pos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The session's tags are copied into an indexable list, so the position must follow the
		// same order as the drawer rows.
		ArrayList<Tag> tagModel = new ArrayList<Tag>(
				activity.recordSession.getTags());
		Tag tag = tagModel.get(position);
		// The copy without the tag becomes the adapter's data at once, while persistTagDeletion
		// stores the removal.
		tagModel.remove(tag);
		activity.persistTagDeletion(tag);
		activity.tagList.clear();
		activity.tagList.addAll(tagModel);
		activity.tagListAdapter.notifyDataSetChanged();
		activity.mDrawerList.invalidate();
		dialog.dismiss();
	}
}
