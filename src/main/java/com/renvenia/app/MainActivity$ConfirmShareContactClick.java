/*
 * Dialog button listener that calls performShareContact on the activity and ignores both the
 * dialog and the button index.
 */
package com.renvenia.app;

import android.content.DialogInterface;

class MainActivity$ConfirmShareContactClick implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    MainActivity$ConfirmShareContactClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.performShareContact();
    }
}
