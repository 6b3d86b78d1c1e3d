/*
 * Seeks the edit screen's audio to a tag chosen in the drawer, then closes the drawer.
 */
package com.belneto.clearrecordV2;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class TagDrawerItemClickListener implements
AdapterView.OnItemClickListener {

    private final EditContainerActivity activity;

    TagDrawerItemClickListener(EditContainerActivity editActivity) {
        activity = editActivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Log.e("EditScreenContainer", "Selected tag postion: " + position);
        // The clicked row index picks the tag from a copy of the session's tags, so rows must
        // follow that order. The tag's duration field is the seek target passed to seekAudioToTag.
        ArrayList<Tag> tagModel = new ArrayList<Tag>(
        		activity.recordSession.getTags());

        Tag tag = tagModel.get(position);
        double tagPosition = tag.duration;
        EditScreenFragment fragment = (EditScreenFragment)activity.getFragmentManager().findFragmentByTag("EditScreenFragment");
        fragment.seekAudioToTag(tagPosition);

        activity.CloseDrawer();
    }
}
