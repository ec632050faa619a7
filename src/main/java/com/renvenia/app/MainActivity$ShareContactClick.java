/*
 * Click listener that forwards each tap to the activity's shareContact, keeping only a reference
 * to the activity.
 */
package com.renvenia.app;

import android.view.View;

final class MainActivity$ShareContactClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$ShareContactClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) { activity.shareContact(); }
}
