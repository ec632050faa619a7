/*
 * Click listener that calls showCreate directly and leaves editingAdIndex unchanged, unlike
 * NewAdClick and EditAdItemClick.
 */
package com.renvenia.app;

import android.view.View;

class MainActivity$EditAdClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$EditAdClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCreate();
    }
}
