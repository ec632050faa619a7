/*
 * Click listener that calls showConversationList on the stored activity whenever the bound view is
 * tapped.
 */
package com.renvenia.app;

import android.view.View;

final class MainActivity$ConversationListClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$ConversationListClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showConversationList();
    }
}
