/*
 * Forwards any MediaPlayer error to the LetterStage it holds. The what and extra codes are
 * ignored, so every error leads to the same EXPLODE exit.
 */
package com.melvolix.poppy.widget;

import android.media.MediaPlayer;

/**
 * A playback error ends the stage the same way a finished video does.
 */
class LetterStageErrorListener implements MediaPlayer.OnErrorListener {

    final LetterStage stage;

    LetterStageErrorListener(LetterStage stage) {
        this.stage = stage;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stage.playEffect(LetterStage.ExitEffect.EXPLODE);
        // Returning true marks the error as handled, so the completion listener is not also
        // called.
        return true;
    }

}
