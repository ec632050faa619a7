package com.renvenia.app;

import android.content.Intent;
import android.widget.LinearLayout;

/** Discover, categories, search, the create and edit form, my ads and sharing an ad. */
final class AdScreens {
    private final MainActivity a;

    AdScreens(MainActivity activity) { a = activity; }

    void showDiscover() {
        LinearLayout page = a.screen("Descobrir", true);
    }
    void applyCategoryFilter(int category) { }
    void showSearchDialog() { }
    void performSearch(String query) { }
    void showCreate() { }
    void showMyAds() { }
    void onResult(int request, Intent data) { }
}
