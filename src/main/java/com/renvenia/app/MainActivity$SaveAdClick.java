package com.renvenia.app;

import android.view.View;

/**
 * Publishes the new ad or saves the one being edited.
 */
final class MainActivity$SaveAdClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$SaveAdClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.ads.saveAd();
    }
}
