/*
 * Click listener that dismisses its dialog and then calls showChat, the same method BackChatClick
 * reaches, but with the dialog closed first.
 */
package com.renvenia.app;

import android.app.AlertDialog;
import android.view.View;

class MainActivity$MatchOpenClick implements View.OnClickListener {
    final MainActivity activity;
    final AlertDialog dialog;

    MainActivity$MatchOpenClick(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.showChat();
    }
}
