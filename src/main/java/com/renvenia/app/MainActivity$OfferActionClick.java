/*
 * Button listener inside an offer dialog that closes the dialog and then branches on its action
 * code.
 */
package com.renvenia.app;

import android.app.AlertDialog;
import android.view.View;

class MainActivity$OfferActionClick implements View.OnClickListener {
    private final MainActivity activity;
    private final String[] product;
    private final AlertDialog dialog;
    private final int action;

    MainActivity$OfferActionClick(MainActivity activity, String[] product, AlertDialog dialog, int action) {
        this.activity = activity;
        this.product = product;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before either branch runs.
        dialog.dismiss();
        // Action 2 opens showCashOfferDialog to ask for an amount; any other code goes straight to
        // recordPendingOffer with a null third argument.
        if (action == 2) {
            activity.showCashOfferDialog(product);
        } else {
            activity.recordPendingOffer(product, action, null);
        }
    }
}
