/*
 * List dialog listener that maps the tapped row through indices to an offer index and passes it to
 * openAcceptedOfferAt.
 */
package com.renvenia.app;

import android.content.DialogInterface;

import java.util.ArrayList;

class MainActivity$MatchInboxClick implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final ArrayList<Integer> indices;

    MainActivity$MatchInboxClick(MainActivity activity, ArrayList<Integer> indices) {
        this.activity = activity;
        this.indices = indices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which must be a valid position in indices; for example, indices [4, 9] and row 1 call
        // openAcceptedOfferAt(9).
        activity.openAcceptedOfferAt(indices.get(which));
    }
}
