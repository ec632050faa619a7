/*
 * Click listener that calls the activity's showTradeResultDialog on every tap, holding only the
 * activity reference.
 */
package com.renvenia.app;

import android.view.View;

final class MainActivity$TradeResultClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$TradeResultClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.showTradeResultDialog();
    }
}
