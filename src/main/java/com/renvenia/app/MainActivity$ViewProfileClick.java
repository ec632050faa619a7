/*
 * Click listener that forwards each tap to showUserProfile on the activity passed in at
 * construction.
 */
package com.renvenia.app;

import android.view.View;

class MainActivity$ViewProfileClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$ViewProfileClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.showUserProfile();
    }
}
