/*
 * Click listener bound to one category number when it is built; each click passes that number to
 * applyCategoryFilter on the activity.
 */
package com.renvenia.app;

import android.view.View;

final class MainActivity$CategoryClick implements View.OnClickListener {
    private final MainActivity activity;
    private final int category;

    MainActivity$CategoryClick(MainActivity activity, int category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        activity.applyCategoryFilter(category);
    }
}
