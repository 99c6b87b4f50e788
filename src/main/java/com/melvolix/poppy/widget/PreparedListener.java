/*
 * Once the MediaPlayer is prepared, it makes the video container visible and starts playback, so
 * the video appears only when it can play.
 */
package com.melvolix.poppy.widget;

import android.media.MediaPlayer;
import android.view.View;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoPlayerLayout owner;

    PreparedListener(VideoPlayerLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        owner.videoContainer.setVisibility(View.VISIBLE);
        owner.mediaPlayer.start();
    }
}
