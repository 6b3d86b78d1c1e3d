package com.belneto.clearrecordV2;

import com.belneto.clearrecordlite.R;

// Runnable that sets the play button back to its original icon and refreshes the list
class ResetPlayButtonRunnable implements Runnable {

    final PlayListFragment fragment;

    ResetPlayButtonRunnable(PlayListFragment argFragment) {
        this.fragment = argFragment;
    }

    @Override
    public void run() {
        // This touches views, so it must run on the UI thread. It resets the icon of the last
        // pressed row.
        fragment.playButton.setImageDrawable(fragment.getResources().getDrawable(
                R.drawable.ic_play_arrow_black_48dp));
        fragment.getListView().invalidateViews();
    }
}
