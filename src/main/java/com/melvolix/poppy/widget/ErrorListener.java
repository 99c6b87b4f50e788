/*
 * Hides the video when the MediaPlayer reports an error during playback.
 */
package com.melvolix.poppy.widget;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {
    final VideoPlayerLayout owner;

    ErrorListener(VideoPlayerLayout owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        owner.hideVideo();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // OnCompletionListener as well.
        return true;
    }
}
