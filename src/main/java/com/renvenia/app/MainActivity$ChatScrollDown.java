/*
 * Runnable that calls fullScroll(FOCUS_DOWN) on the stored ScrollView when run, jumping to its
 * bottom edge.
 */
package com.renvenia.app;

import android.view.View;
import android.widget.ScrollView;

class MainActivity$ChatScrollDown implements Runnable {
    private final ScrollView scroll;

    MainActivity$ChatScrollDown(ScrollView scroll) {
        this.scroll = scroll;
    }

    @Override
    public void run() {
        scroll.fullScroll(View.FOCUS_DOWN);
    }
}
