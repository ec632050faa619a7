/*
 * Completion listener that releases the finished MediaPlayer, so the player cannot be reused
 * afterwards.
 */
package com.renvenia.app;

import android.media.MediaPlayer;

public final class MainActivity$MatchSoundDone implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer player) {
        player.release();
    }
}
