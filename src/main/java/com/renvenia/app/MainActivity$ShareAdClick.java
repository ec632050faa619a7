package com.renvenia.app;

import android.view.View;

/**
 * Shares the photo of the ad shown in discover.
 */
final class MainActivity$ShareAdClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$ShareAdClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.ads.shareAd();
    }
}
