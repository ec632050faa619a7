package com.renvenia.app;

import android.view.View;

/**
 * Opens the gallery to add photos to the ad being written.
 */
final class MainActivity$PickPhotosClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$PickPhotosClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.ads.pickPhotos();
    }
}
