/*
 * Drawer toggle for the playlist screen that rebuilds the options menu whenever the drawer opens
 * or closes.
 */
package com.belneto.clearrecordV2;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.belneto.clearrecordlite.R;

class PlayListDrawerToggle extends ActionBarDrawerToggle {
    final PlayListActivity activity;

    PlayListDrawerToggle(PlayListActivity activity, Activity hostActivity, DrawerLayout drawerLayout, int drawableId, int openStringId, int closeStringId) {
        super(hostActivity, drawerLayout, drawableId, openStringId, closeStringId);
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View view)
    {

        super.onDrawerClosed(view);
        // invalidateOptionsMenu makes the framework prepare the menu again, so menu items can
        // follow the drawer state.
        activity.invalidateOptionsMenu();
    }




    @Override
    public void onDrawerOpened(View drawerView) {
        // Opening the drawer also switches off audio playback in the record-list fragment and
        // redraws the activity's list view.
        super.onDrawerOpened(drawerView);
        activity.invalidateOptionsMenu();
        FragmentManager fragmentManager=activity.getFragmentManager();
        ((PlayListFragment) fragmentManager.findFragmentById(R.id.recordlist)).setPlayAudio(false);
        activity.listView.invalidateViews();


    }
}
