/*
 * Click listener for the interest button that OfferScreens.interestButton builds. It keeps the
 * product triple and the OfferState loaded for it, and passes both to OfferScreens.interest.
 */
package com.renvenia.app;

import android.view.View;

class MainActivity$InterestClick implements View.OnClickListener {
    private final MainActivity activity;
    private final String[] product;
    private final OfferState state;

    MainActivity$InterestClick(MainActivity activity, String[] product, OfferState state) {
        this.activity = activity;
        this.product = product;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        activity.offers.interest(product, state);
    }
}
