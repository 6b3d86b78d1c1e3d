/*
 * Toggle for the starred filter button. The first click greys the button and loads starred
 * sessions through the activity. The next click turns it white and shows the category at
 * selectedCategoryPosition again, closing the drawers. isStarredButtonSelected records which state
 * the toggle is in.
 */
package com.belneto.clearrecordV2;

import android.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belneto.clearrecordlite.R;

import java.sql.SQLException;

class StarredToggleClickListener implements View.OnClickListener {
    final PlayListActivity activity;

    StarredToggleClickListener(PlayListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Button toggleButton = (Button) (activity.findViewById(R.id.starred_id));
        if (!activity.isStarredButtonSelected) {

            int rows = 0;
            activity.isStarredButtonSelected = true;
            toggleButton.setBackgroundColor(activity.getResources().getColor(R.color.lighterGray));
            try {
                // The row count is used only for logging. An empty table and a failed count both
                // log and still go on to query starred sessions.
                rows = (int) activity.recordSessionDao.countOf();
            } catch (SQLException e) {
                Log.e("PlayListActivity", "Error retrieving number of rows in recordSession table");
            }
            if (rows == 0)
                Log.e("PlayListActivity", "No recordings made");
            activity.queryForStarredSessions();
        } else {
            activity.isStarredButtonSelected = false;
            toggleButton.setBackgroundColor(activity.getResources().getColor(R.color.white));
            FragmentManager fragmentManager = activity.getFragmentManager();
            ((PlayListFragment) fragmentManager.findFragmentById(R.id.recordlist)).onClickCategory(activity.selectedCategoryPosition);
            activity.mDrawerLayout.closeDrawers();

        }

    }
}
