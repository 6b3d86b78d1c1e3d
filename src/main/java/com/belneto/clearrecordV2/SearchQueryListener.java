/*
 * Search box listener that filters the record-list fragment's adapter by the typed text, both on
 * every change and again on submit. Submit also reports an analytics event.
 */
package com.belneto.clearrecordV2;

import android.app.FragmentManager;
import android.widget.SearchView;

import com.belneto.clearrecordlite.R;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final PlayListActivity activity;

    SearchQueryListener(PlayListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Any exception thrown while reaching the fragment's adapter during typing is swallowed
        // here; the submit path has no such guard.
        try{
            FragmentManager fragmentManager=activity.getFragmentManager();
            ((PlayListFragment) fragmentManager.findFragmentById(R.id.recordlist)).adapter.getFilter().filter(newText);
            System.out.println("on text chnge text: "+newText);
        }
        catch(Exception e){

        }

        // Returning true marks the event as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.mAnalyticsApplication.reportEvent("Action search");

        FragmentManager fragmentManager=activity.getFragmentManager();
        ((PlayListFragment) fragmentManager.findFragmentById(R.id.recordlist)).adapter.getFilter().filter(query);
        System.out.println("on query submit: "+query);
        return true;
    }
}
