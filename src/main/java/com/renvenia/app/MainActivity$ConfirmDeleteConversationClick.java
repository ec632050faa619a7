/*
 * Dialog button listener that holds one user name and passes it to deleteConversation; it ignores
 * the dialog and which-button arguments.
 */
package com.renvenia.app;

import android.content.DialogInterface;

final class MainActivity$ConfirmDeleteConversationClick implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final String user;

    MainActivity$ConfirmDeleteConversationClick(MainActivity activity, String user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteConversation(user);
    }
}
