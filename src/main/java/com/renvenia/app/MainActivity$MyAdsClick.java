/*
 * Click listener that calls showMyAds on the stored activity whenever its view is tapped.
 */
package com.renvenia.app;

import android.view.View;

class MainActivity$MyAdsClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$MyAdsClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showMyAds();
    }
}
