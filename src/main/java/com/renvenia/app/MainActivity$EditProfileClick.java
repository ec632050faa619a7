/*
 * Click listener that calls showEditProfile on the stored activity for every tap, whatever view is
 * passed.
 */
package com.renvenia.app;

import android.view.View;

class MainActivity$EditProfileClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$EditProfileClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showEditProfile();
    }
}
