/*
 * Shows the given ad view once its ad has finished loading; until that callback the view keeps
 * whatever visibility it was given.
 */
package com.belneto.clearrecordV2;

import android.app.Fragment;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

class AdLoadedListener extends AdListener{

    final Fragment fragment;
    final AdView adView;

    AdLoadedListener(Fragment fragment, AdView adView){
        this.fragment = fragment;
        this.adView = adView;
    }

    @Override
    public void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
    }
}
