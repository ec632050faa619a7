/*
 * Keeps a spinner in step with an autocomplete field: when a suggestion is picked, the same item
 * is looked up in the spinner's adapter and selected there.
 */
package com.renvenia.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

class MainActivity$SuggestionClick implements AdapterView.OnItemClickListener {
    private final Spinner spinner;

    private final AutoCompleteTextView search;

    MainActivity$SuggestionClick(Spinner spinner, AutoCompleteTextView search) {
        this.spinner = spinner;
        this.search = search;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object selected = parent.getItemAtPosition(position);
        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        int index = adapter.getPosition(selected);
        // getPosition gives -1 when the spinner's adapter lacks the item, so an unmatched
        // suggestion leaves both widgets untouched.
        if (index >= 0) {
            spinner.setSelection(index);
            // Passing false stops setText from filtering and reopening the suggestion list.
            search.setText((String) selected, false);
        }
    }
}
