/*
 * On each click, passes the activity's four profile edit fields to saveProfileData, reading the
 * fields at click time rather than at construction.
 */
package com.renvenia.app;

import android.view.View;

class MainActivity$SaveProfileClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$SaveProfileClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.saveProfileData(activity.editProfileName, activity.editProfileEmail, activity.editProfilePhone, activity.editProfileCep);
    }
}
