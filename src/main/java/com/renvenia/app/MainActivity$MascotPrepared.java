/*
 * Prepared callback for a VideoView: once the media is ready, it sets playback to loop silently
 * and starts the video.
 */
package com.renvenia.app;

import android.media.MediaPlayer;
import android.widget.VideoView;

final class MainActivity$MascotPrepared implements MediaPlayer.OnPreparedListener {
    private final VideoView video;

    MainActivity$MascotPrepared(VideoView video) {
        this.video = video;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.setLooping(true);
        // Setting both channel volumes to 0 mutes the clip without stopping it.
        player.setVolume(0f, 0f);
        video.start();
    }
}
