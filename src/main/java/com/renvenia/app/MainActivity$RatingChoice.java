/*
 * Turns a list dialog choice into a rating: the zero-based item index plus one is passed to the
 * activity's saveRating.
 */
package com.renvenia.app;

import android.content.DialogInterface;

class MainActivity$RatingChoice implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    MainActivity$RatingChoice(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        activity.saveRating(which + 1);
    }
}
