/*
 * Click listener that passes the product, the amount EditText and its dialog to submitCashOffer;
 * the dialog is not dismissed here, only passed along with the input.
 */
package com.renvenia.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class MainActivity$OfferSubmitClick implements View.OnClickListener {
    private final MainActivity activity;
    private final String[] product;
    private final EditText input;
    private final AlertDialog dialog;

    MainActivity$OfferSubmitClick(MainActivity activity, String[] product, EditText input, AlertDialog dialog) {
        this.activity = activity;
        this.product = product;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.submitCashOffer(product, input, dialog);
    }
}
