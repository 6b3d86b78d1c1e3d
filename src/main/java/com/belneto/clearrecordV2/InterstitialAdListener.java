package com.belneto.clearrecordV2;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the interstitial ad through the fragment as soon as it finishes loading.
 */
class InterstitialAdListener extends AdListener {

    final EditScreenFragment fragment;

    InterstitialAdListener(EditScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        fragment.showInterstitialAd();
    }
}
