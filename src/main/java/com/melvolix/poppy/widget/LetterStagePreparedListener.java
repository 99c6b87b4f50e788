/*
 * Calls start on the stage's own player field once preparation ends. The MediaPlayer passed to the
 * callback is not used.
 */
package com.melvolix.poppy.widget;

import android.media.MediaPlayer;

/**
 * Playback starts as soon as the source is prepared.
 */
class LetterStagePreparedListener implements MediaPlayer.OnPreparedListener {

    final LetterStage stage;

    LetterStagePreparedListener(LetterStage stage) {
        this.stage = stage;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        stage.player.start();
    }

}
