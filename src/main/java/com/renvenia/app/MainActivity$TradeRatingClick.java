/*
 * Click listener that carries the user string given at construction, so each row's button calls
 * rateTradeFromList for its own user.
 */
package com.renvenia.app;

import android.view.View;

final class MainActivity$TradeRatingClick implements View.OnClickListener {
    private final MainActivity activity;

    private final String user;

    MainActivity$TradeRatingClick(MainActivity activity, String user) {
        this.activity = activity;
        this.user = user;
    }

    @Override public void onClick(View v) {
        activity.rateTradeFromList(user);
    }
}
