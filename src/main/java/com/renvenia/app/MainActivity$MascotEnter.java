/*
 * Runnable that calls showMascotOnEnter with the stored stage layout.
 */
package com.renvenia.app;

import android.util.Log;
import android.widget.FrameLayout;

/** Mostra o mascote no palco; falhas sao apenas registradas no log. */
public final class MainActivity$MascotEnter implements Runnable {
    private final MainActivity activity;
    private final FrameLayout stage;

    public MainActivity$MascotEnter(MainActivity activity, FrameLayout stage) {
        this.activity = activity;
        this.stage = stage;
    }

    @Override
    public void run() {
        try {
            activity.showMascotOnEnter(stage);
        } catch (Throwable problem) {
            Log.e("TrocaMatch", "Falha na entrada do mascote", problem);
        }
    }
}
