/*
 * Spinner listener that copies the selected entry into the activity's city search field.
 */
package com.renvenia.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

class MainActivity$CitySelected implements AdapterView.OnItemSelectedListener {
    private final MainActivity activity;

    MainActivity$CitySelected(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AutoCompleteTextView citySearch = activity.citySearch;
        // When citySearch is null, the selection is ignored.
        if (citySearch != null) {
            // Position 0 clears the field instead of copying its label; the false argument turns
            // off filtering, so the autocomplete list does not pop up.
            citySearch.setText(position == 0 ? "" : (String) parent.getItemAtPosition(position), false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
