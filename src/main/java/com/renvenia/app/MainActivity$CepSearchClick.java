package com.renvenia.app;

import android.view.View;

/**
 * Click listener that looks up the CEP typed on the profile editing screen.
 */
final class MainActivity$CepSearchClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$CepSearchClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.profile.lookUpCep();
    }
}
