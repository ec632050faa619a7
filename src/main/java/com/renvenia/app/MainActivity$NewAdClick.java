/*
 * Click listener that sets editingAdIndex to -1 before calling showCreate, where EditAdItemClick
 * stores a real index instead.
 */
package com.renvenia.app;

import android.view.View;

class MainActivity$NewAdClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$NewAdClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.editingAdIndex = -1;
        activity.showCreate();
    }
}
