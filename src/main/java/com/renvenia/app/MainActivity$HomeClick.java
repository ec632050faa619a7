package com.renvenia.app;

import android.view.View;

/**
 * Click listener that goes back to the home, discover.
 */
final class MainActivity$HomeClick implements View.OnClickListener {
    private final MainActivity activity;
    MainActivity$HomeClick(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.showDiscover();
    }
}
