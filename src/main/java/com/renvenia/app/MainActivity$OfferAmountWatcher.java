/*
 * Keeps a submit button in step with a cash field: after each edit it formats the text with
 * formatCash and enables the button only when the result is non-empty.
 */
package com.renvenia.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

class MainActivity$OfferAmountWatcher implements TextWatcher {
    private final EditText input;
    private final Button button;

    MainActivity$OfferAmountWatcher(EditText input, Button button) {
        this.input = input;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        String value = MainActivity.formatCash(input.getText());
        // This watcher never writes back to the field; CashTextWatcher does the rewriting.
        button.setEnabled(!value.isEmpty());
        // A non-empty result is appended to "Enviar proposta de ", and an empty one shows the
        // prompt text with the button disabled.
        button.setText(value.isEmpty() ? "Digite sua oferta" : "Enviar proposta de " + value);
    }
}
