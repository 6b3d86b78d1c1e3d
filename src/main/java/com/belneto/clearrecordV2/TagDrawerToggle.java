/*
 * Action bar drawer toggle for the edit screen that shows an empty-list message in the drawer only
 * when the activity's tag list has no entries. The message is re-evaluated each time the drawer
 * finishes opening and is hidden once it closes. The super calls keep the toggle's standard
 * drawer-state handling.
 */
package com.belneto.clearrecordV2;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class TagDrawerToggle extends ActionBarDrawerToggle
{
	final EditContainerActivity containerActivity;
	
	TagDrawerToggle(EditContainerActivity editActivity, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes)
	{
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes );
		containerActivity = editActivity;
	}
	/** Called when a drawer has settled in a completely closed state. */
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        containerActivity.emptyTagList.setVisibility(View.GONE);
    }

    /** Called when a drawer has settled in a completely open state. */
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        
        // tagList must be non-null whenever the drawer opens.
        if(containerActivity.tagList.size() == 0)
        	containerActivity.emptyTagList.setVisibility(View.VISIBLE);
        else
        	containerActivity.emptyTagList.setVisibility(View.GONE);
    }
}
