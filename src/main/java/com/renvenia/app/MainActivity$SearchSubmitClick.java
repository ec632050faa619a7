/*
 * Dialog button listener that reads the text of the EditText captured at construction when the
 * button is pressed, and hands that text to the activity's performSearch.
 */
package com.renvenia.app;

import android.content.DialogInterface;
import android.widget.EditText;

final class MainActivity$SearchSubmitClick implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    private final EditText input;

    MainActivity$SearchSubmitClick(MainActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        activity.performSearch(input.getText().toString());
    }
}
