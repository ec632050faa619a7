/*
 * Reformats an EditText after each edit using MainActivity.formatCash, writes the result back and
 * moves the cursor to the end.
 */
package com.renvenia.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class MainActivity$CashTextWatcher implements TextWatcher {
    private final EditText input;
    /**
     * Set while this watcher writes to the field itself, so the afterTextChanged call that setText
     * triggers returns at once instead of recursing.
     */
    private boolean updating;

    MainActivity$CashTextWatcher(EditText input) {
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        if (updating) {
            return;
        }
        String original = editable.toString();
        String formatted = MainActivity.formatCash(editable);
        // The field is rewritten only when formatting changed the text, so an already formatted
        // value keeps its cursor.
        if (!formatted.equals(original)) {
            updating = true;
            input.setText(formatted);
            input.setSelection(formatted.length());
            updating = false;
        }
    }
}
