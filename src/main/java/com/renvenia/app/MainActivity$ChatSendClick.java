package com.renvenia.app;

import android.view.View;
import android.widget.EditText;

/**
 * The chat's send button; sends the input's text to the open conversation.
 */
final class MainActivity$ChatSendClick implements View.OnClickListener {
    private final MainActivity activity;
    private final EditText input;

    MainActivity$ChatSendClick(MainActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        activity.chats.send(input);
    }
}
