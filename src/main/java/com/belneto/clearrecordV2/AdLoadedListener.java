package com.belneto.clearrecordV2;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

class AdLoadedListener extends AdListener{

    final EditScreenFragment editScreenFragment;
    final AdView adView;

    AdLoadedListener(EditScreenFragment editScreenFragment, AdView adView){
        this.editScreenFragment = editScreenFragment;
        this.adView = adView;
    }

    @Override
    public void onAdLoaded() {
        // The ad view is shown only after an ad actually loads.
        adView.setVisibility(View.VISIBLE);
    }
}
