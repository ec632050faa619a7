/*
 * Mirrors a checkbox or switch into the activity: every checked-state change goes straight to the
 * owner's setTermsAccepted.
 */
package com.renvenia.app;

import android.widget.CompoundButton;

public class MainActivity$TermsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity owner;

    public MainActivity$TermsCheckListener(MainActivity owner) {
        this.owner = owner;
    }

    @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
        owner.setTermsAccepted(checked);
    }

}
