/*
 * Passes the zero-based index of the chosen dialog item unchanged to setTradeResult, unlike the
 * rating choice, which adds one.
 */
package com.renvenia.app;

import android.content.DialogInterface;

final class MainActivity$TradeResultChoice implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    MainActivity$TradeResultChoice(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        activity.setTradeResult(which);
    }
}
