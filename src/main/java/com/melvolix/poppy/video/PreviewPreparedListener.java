/*
 * Once the media player is prepared, hides the play button and thumbnail and starts playback,
 * undoing what the completion listener shows.
 */
package com.melvolix.poppy.video;

import android.media.MediaPlayer;
import android.view.View;

class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {

    final PreviewVideoActivity activity;

    PreviewPreparedListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.playButton.setVisibility(View.GONE);
        activity.thumbImage.setVisibility(View.GONE);
        activity.mediaPlayer.start();
    }

}
