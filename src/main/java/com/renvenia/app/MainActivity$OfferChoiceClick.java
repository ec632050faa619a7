/*
 * Dialog list listener that records an offer for the stored product and passes the tapped row
 * position unchanged to recordPendingOffer as the action code.
 */
package com.renvenia.app;

import android.content.DialogInterface;

class MainActivity$OfferChoiceClick implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final String[] product;

    MainActivity$OfferChoiceClick(MainActivity activity, String[] product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.recordPendingOffer(product, which, null);
    }
}
