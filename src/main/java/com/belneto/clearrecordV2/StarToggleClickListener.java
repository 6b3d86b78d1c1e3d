/*
 * Flips a session's starred flag when its star icon is tapped. It updates the icon and
 * allSessions, then calls the fragment to persist the change.
 */
package com.belneto.clearrecordV2;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belneto.clearrecordlite.R;

/* This onClickListener toggles the star/unstar state of each RecordSession*/
class StarToggleClickListener implements View.OnClickListener {

    final PlayListFragment fragment;

    StarToggleClickListener(PlayListFragment argFragment) {
        this.fragment = argFragment;
    }

    @Override
    public void onClick(View item) {
        // The row position comes from the Integer tag that the adapter sets on the clicked view.
        int position = (Integer) item.getTag();
        ListView parentListView = fragment.getListView();
        fragment.currentRecordSession = (RecordSession) parentListView.getItemAtPosition(position);
        boolean starBoolean = fragment.currentRecordSession.getIsStarred();
        final ImageView starImage = (ImageView) item.findViewById(R.id.star_image_only);

        Drawable starUnchecked = fragment.getResources().getDrawable(
                R.drawable.ic_action_important);
        starUnchecked.setBounds(0, 0, (int) (starUnchecked.getIntrinsicWidth() * 0.25),
                (int) (starUnchecked.getIntrinsicHeight() * 0.25));
        new ScaleDrawable(starUnchecked, 0, 0.0f, 0.0f);

        Drawable starChecked = fragment.getResources().getDrawable(
                R.drawable.ic_action_important_gold);
        starChecked.setBounds(0, 0, (int) (starChecked.getIntrinsicWidth() * 0.25),
                (int) (starChecked.getIntrinsicHeight() * 0.25));
        new ScaleDrawable(starChecked, 0, 0.0f, 0.0f);

        // The star image is tagged with the same row position.
        starImage.setTag(position);

        // The flag is simply inverted: unstarred becomes starred with a filled icon, and starred
        // becomes unstarred with an outline icon.
        if (!starBoolean) {
            fragment.currentRecordSession.setIsStarred(true);
            starImage.setImageDrawable(fragment.getResources().getDrawable(
                    R.drawable.ic_star_black_24dp));
        } else {
            fragment.currentRecordSession.setIsStarred(false);
            starImage.setImageDrawable(fragment.getResources().getDrawable(
                    R.drawable.ic_star_border_black_24dp));
        }
        // The session must be in allSessions, because indexOf returns -1 otherwise and set would
        // throw.
        int toBeReplaced = fragment.allSessions.indexOf(fragment.currentRecordSession);
        fragment.allSessions.set(toBeReplaced, fragment.currentRecordSession);
        // The new flag is changed in memory before persistStarChange is called.
        fragment.persistStarChange();
    }
}
