/*
 * Dialog button listener that passes an index and the dialog's EditText to recordDemoCounter;
 * because the widget itself is passed, its text is read only when the button is pressed.
 */
package com.renvenia.app;

import android.content.DialogInterface;
import android.widget.EditText;

class MainActivity$DemoCounterSaveClick implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final int index;
    private final EditText input;

    MainActivity$DemoCounterSaveClick(MainActivity activity, int index, EditText input) {
        this.activity = activity;
        this.index = index;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.recordDemoCounter(index, input);
    }
}
