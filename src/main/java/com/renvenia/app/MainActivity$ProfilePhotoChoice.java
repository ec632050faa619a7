/*
 * Dialog list listener that passes the tapped row position to openProfilePhotoSource as the chosen
 * option.
 */
package com.renvenia.app;

import android.content.DialogInterface;

final class MainActivity$ProfilePhotoChoice implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    MainActivity$ProfilePhotoChoice(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openProfilePhotoSource(which);
    }
}
