/*
 * When playback finishes, stops the activity's player and shows the play button and thumbnail
 * again, returning the preview to its idle look.
 */
package com.melvolix.poppy.video;

import android.media.MediaPlayer;
import android.view.View;

class PreviewCompletionListener implements MediaPlayer.OnCompletionListener {

    final PreviewVideoActivity activity;

    PreviewCompletionListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.stopPlayer();
        activity.playButton.setVisibility(View.VISIBLE);
        activity.thumbImage.setVisibility(View.VISIBLE);
    }
}
