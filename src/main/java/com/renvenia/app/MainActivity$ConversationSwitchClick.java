/*
 * Click listener that carries one conversation name, fixed when it is built; each tap passes that
 * name to switchConversation, so each name needs its own instance.
 */
package com.renvenia.app;

import android.view.View;

final class MainActivity$ConversationSwitchClick implements View.OnClickListener {
    private final MainActivity activity;
    private final String conversationName;

    MainActivity$ConversationSwitchClick(MainActivity activity, String conversationName) {
        this.activity = activity;
        this.conversationName = conversationName;
    }

    @Override
    public void onClick(View v) {
        activity.switchConversation(conversationName);
    }
}
