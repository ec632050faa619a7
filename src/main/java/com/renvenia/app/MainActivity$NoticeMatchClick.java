/*
 * Positive button of the notices dialog when a celebrating notice arrived. It opens the match
 * dialog with the user who sent that notice.
 */
package com.renvenia.app;

import android.content.DialogInterface;

class MainActivity$NoticeMatchClick implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final String user;

    MainActivity$NoticeMatchClick(MainActivity activity, String user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.offers.showMatch(user);
    }
}
