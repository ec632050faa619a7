package com.renvenia.app;

import android.os.Handler;
import android.util.Log;

/** Roda um ciclo do mascote e reagenda o proximo a cada 16s. */
public final class MainActivity$MascotTick implements Runnable {
    private final MainActivity activity;

    public MainActivity$MascotTick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.tickMascot();
        } catch (Throwable problem) {
            // Uma falha do mascote nao derruba o app; fica registrada no logcat.
            Log.e("TrocaMatch", "Falha na aparição do mascote", problem);
            // Returning here ends the loop, because a failed cycle is not rescheduled.
            return;
        }
        // Reagenda o proximo ciclo enquanto houver handler.
        Handler mascotHandler = activity.mascotHandler;
        // A null mascotHandler stops the cycle after this run; 16000 ms is 16 s.
        if (mascotHandler != null) {
            mascotHandler.postDelayed(this, 16000L);
        }
    }
}
