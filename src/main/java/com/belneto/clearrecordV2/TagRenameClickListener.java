/*
 * Validates a new tag name from the dialog's text field and, if it passes, renames the tag at the
 * stored position and persists it.
 */
package com.belneto.clearrecordV2;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

class TagRenameClickListener implements DialogInterface.OnClickListener {

	private final EditContainerActivity activity;
	private final int position;
	private final EditText tagLabelText;

	TagRenameClickListener(EditContainerActivity editActivity, int pos,
			EditText editText) {
		activity = editActivity;
		position = pos;
		tagLabelText = editText;
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(DialogInterface dialog, int which) {

		ArrayList<Tag> list = new ArrayList<Tag>(
				activity.recordSession.getTags());
		Tag tag = list.get(position);
		String nameEntered = tagLabelText.getText().toString();
		// Statuses 1, 2 and 3 each show their toast and stop here; any other value lets the name
		// through.
		int checkStatus = Utils.checkName(nameEntered);
		if (checkStatus == 1) {
			Toast.makeText(
					activity.thisContext,
					"Tag name exceeds the maximum length supported. Please reduce the number of characters",
					Toast.LENGTH_LONG).show();
			return;
		} else if (checkStatus == 2) {
			Toast.makeText(
					activity.thisContext,
					"Unsupported characters present in text entered. Supports only alphanumerics and these characters -_()[]{}",
					Toast.LENGTH_LONG).show();
			return;
		} else if (checkStatus == 3) {
			Toast.makeText(activity.thisContext,
					"Tag name should have atleast a valid character",
					Toast.LENGTH_LONG).show();
			return;
		}
		boolean nameExists = false;
		// Matching is exact and case-sensitive and includes the tag being renamed, so entering its
		// current name is rejected as already used.
		for (Tag tagInList : activity.recordSession.getTags()) {
			if (tagInList.tagName.equals(nameEntered))
				nameExists = true;
		}
		if (!nameExists) {
			// The copied list holds the session's own tag objects, so this assignment changes the
			// tag in the session before persistTagRename stores it.
			tag.tagName = nameEntered;
			activity.persistTagRename(tag);
			dialog.dismiss();
		} else {
			Toast.makeText(activity.thisContext,
					"Add different Name for Tag, this name is already used",
					Toast.LENGTH_LONG).show();
			return;
		}
	}
}
