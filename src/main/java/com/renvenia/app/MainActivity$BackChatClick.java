/*
 * Click listener that calls showChat on the activity given to its constructor for any click,
 * ignoring which view fired.
 */
package com.renvenia.app;

import android.view.View;

class MainActivity$BackChatClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$BackChatClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showChat();
    }
}
