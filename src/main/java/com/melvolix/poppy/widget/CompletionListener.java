/*
 * Hides the player layout's video once the MediaPlayer reports that playback has ended.
 */
package com.melvolix.poppy.widget;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoPlayerLayout owner;

    CompletionListener(VideoPlayerLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.hideVideo();
    }
}
