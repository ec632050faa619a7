/*
 * Click listener that opens the terms dialog by calling the owner activity's showTermsDialog.
 */
package com.renvenia.app;

import android.view.View;

public class MainActivity$TermsOpenClick implements View.OnClickListener {
    final MainActivity owner;

    public MainActivity$TermsOpenClick(MainActivity owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        owner.showTermsDialog();
    }

}
