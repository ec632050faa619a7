/*
 * Click listener for a dialog button that closes the dialog, adds one to activity.current and
 * calls showDiscover.
 */
package com.renvenia.app;

import android.app.AlertDialog;
import android.view.View;

class MainActivity$MatchNextClick implements View.OnClickListener {
    final MainActivity activity;
    final AlertDialog dialog;

    MainActivity$MatchNextClick(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed and current is incremented before showDiscover runs, so that
        // call sees the advanced position.
        dialog.dismiss();
        activity.current += 1;
        activity.showDiscover();
    }
}
