/*
 * Ad listener that makes the ad view visible only after an ad has loaded, so the banner space
 * appears only once there is something to show.
 */
package com.belneto.clearrecordV2;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

class PlayListAdLoadedListener extends AdListener {
    final PlayListFragment fragment;
    final AdView adView;

    PlayListAdLoadedListener(PlayListFragment fragment, AdView adView) {
        this.fragment = fragment;
        this.adView = adView;
    }

    @Override
    public void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
    }
}
