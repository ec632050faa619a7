/*
 * Click listener that calls endActiveConversation, the same method that item id 3 in
 * ChatOptionSelect reaches.
 */
package com.renvenia.app;

import android.view.View;

final class MainActivity$EndConversationClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$EndConversationClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.endActiveConversation();
    }
}
