/*
 * Editor listener that makes the keyboard send action, or an Enter key press, act as a tap on the
 * stored send button.
 */
package com.renvenia.app;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

class MainActivity$ChatEditorSend implements TextView.OnEditorActionListener {
    private final Button sendButton;

    MainActivity$ChatEditorSend(Button sendButton) {
        this.sendButton = sendButton;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean sendAction = actionId == EditorInfo.IME_ACTION_SEND;
        // event is null for plain IME actions, so it is checked first; only Enter's key-down
        // counts, and the matching key-up returns false.
        boolean enterKeyDown = event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (sendAction || enterKeyDown) {
            // performClick returns true only if the button has a click listener, and that tells
            // the framework whether the action was consumed.
            return sendButton.performClick();
        }
        return false;
    }
}
