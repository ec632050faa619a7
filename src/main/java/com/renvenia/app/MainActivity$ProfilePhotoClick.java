/*
 * Click listener that calls chooseProfilePhotoSource on the stored activity for any tapped view.
 */
package com.renvenia.app;

import android.view.View;

final class MainActivity$ProfilePhotoClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$ProfilePhotoClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.chooseProfilePhotoSource();
    }
}
