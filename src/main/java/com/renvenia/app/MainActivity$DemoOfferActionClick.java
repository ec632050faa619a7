/*
 * Click listener for one index that branches on an action code: 0 calls rejectDemoOffer, and any
 * other value calls showDemoCounterDialog for the same index.
 */
package com.renvenia.app;

import android.view.View;

class MainActivity$DemoOfferActionClick implements View.OnClickListener {
    private final MainActivity activity;
    private final int index;
    private final int action;

    MainActivity$DemoOfferActionClick(MainActivity activity, int index, int action) {
        this.activity = activity;
        this.index = index;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Any nonzero action, not just 1, takes the counter branch.
        if (action == 0) {
            activity.rejectDemoOffer(index);
        } else {
            activity.showDemoCounterDialog(index);
        }
    }
}
