/*
 * Click listener that stores its index in the activity's editingAdIndex and then calls showCreate.
 */
package com.renvenia.app;

import android.view.View;

class MainActivity$EditAdItemClick implements View.OnClickListener {
    private final MainActivity activity;
    private final int index;

    MainActivity$EditAdItemClick(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // The field is written before showCreate runs, so that call already sees the new index.
        activity.editingAdIndex = index;
        activity.showCreate();
    }
}
