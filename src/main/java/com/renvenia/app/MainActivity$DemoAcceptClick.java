/*
 * Click listener bound to an index fixed when it is built; each tap passes that index to
 * acceptDemoOffer on the activity.
 */
package com.renvenia.app;

import android.view.View;

class MainActivity$DemoAcceptClick implements View.OnClickListener {
    private final MainActivity activity;
    private final int index;

    MainActivity$DemoAcceptClick(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        activity.acceptDemoOffer(index);
    }
}
