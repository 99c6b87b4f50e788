package com.melvolix.poppy.widget;

import android.media.MediaPlayer;

/**
 * Playback starts as soon as the source is prepared.
 */
class PreparedListener2 implements MediaPlayer.OnPreparedListener {

    final LetterStage stage;

    PreparedListener2(LetterStage stage) {
        this.stage = stage;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        stage.player.start();
    }

}
