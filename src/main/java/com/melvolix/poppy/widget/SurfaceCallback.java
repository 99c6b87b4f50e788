/*
 * SurfaceHolder callback that LetterStage uses when it builds a SurfaceView: once the surface is
 * created, its holder becomes the stage player's display; the other two events are only logged.
 */
package com.melvolix.poppy.widget;

import android.util.Log;
import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {

    final LetterStage stage;

    SurfaceCallback(LetterStage stage) {
        this.stage = stage;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.e("LianXiuListViewAdapter", "surfaceDestroyed");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        Log.e("LianXiuListViewAdapter", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("LianXiuListViewAdapter", "surfaceCreated");
        // Video has no display until this runs, and it relies on stage.player not having been
        // released yet.
        stage.player.setDisplay(holder);
    }

}
