/*
 * Click listener that calls showAcceptedInbox on the stored activity, ignoring which view was
 * tapped.
 */
package com.renvenia.app;

import android.view.View;

class MainActivity$MatchInboxOpenClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$MatchInboxOpenClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAcceptedInbox();
    }
}
