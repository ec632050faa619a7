/*
 * Button listener that only forwards each click to the activity's showSearchDialog, holding
 * nothing but the activity reference.
 */
package com.renvenia.app;

import android.view.View;

final class MainActivity$SearchClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$SearchClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.showSearchDialog();
    }
}
