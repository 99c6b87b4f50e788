/*
 * Holds one LetterStage and forwards the player's completion to it. The MediaPlayer argument is
 * not used.
 */
package com.melvolix.poppy.widget;

import android.media.MediaPlayer;

/**
 * When the video finishes, the explode exit runs, subject to playEffect's pendingEnd check.
 */
class LetterStageCompletionListener implements MediaPlayer.OnCompletionListener {

    final LetterStage stage;

    LetterStageCompletionListener(LetterStage stage) {
        this.stage = stage;
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        stage.playEffect(LetterStage.ExitEffect.EXPLODE);
    }

}
