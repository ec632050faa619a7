package com.renvenia.app;

import android.view.View;

/**
 * Opens the details of the ad shown in discover, with the zoomable photo.
 */
final class MainActivity$AdDetailsClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$AdDetailsClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.ads.showDetails();
    }
}
