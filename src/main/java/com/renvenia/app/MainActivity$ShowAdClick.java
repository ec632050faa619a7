/*
 * Writes its index into MainActivity.current before calling showDiscover, because that field is
 * the ad index discover shows. Each ad row gets its own instance.
 */
package com.renvenia.app;

import android.view.View;

/**
 * Shows the ad at one index in discover.
 */
final class MainActivity$ShowAdClick implements View.OnClickListener {
    private final MainActivity activity;
    private final int index;

    MainActivity$ShowAdClick(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        activity.current = index;
        activity.showDiscover();
    }
}
