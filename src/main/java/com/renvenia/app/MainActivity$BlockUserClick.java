/*
 * Click listener that sends each click to blockActiveUser on the stored activity; it does not read
 * the view argument.
 */
package com.renvenia.app;

import android.view.View;

final class MainActivity$BlockUserClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$BlockUserClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.blockActiveUser();
    }
}
