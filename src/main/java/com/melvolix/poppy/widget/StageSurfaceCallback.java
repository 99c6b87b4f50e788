/*
 * Surface callback for the SurfaceView path of LetterStageView that logs size changes and
 * destruction. When the surface is created, it makes that surface the display of the stage's
 * mediaPlayer.
 */
package com.melvolix.poppy.widget;

import android.util.Log;
import android.view.SurfaceHolder;

class StageSurfaceCallback
  implements SurfaceHolder.Callback
{
  final LetterStageView stage;

  StageSurfaceCallback(LetterStageView stage)
  {
    this.stage = stage;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    Log.e("LianXiuListViewAdapter", "surfaceDestroyed");
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    Log.e("LianXiuListViewAdapter", "surfaceChanged");
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    Log.e("LianXiuListViewAdapter", "surfaceCreated");
    // The stage's player must still exist here, that is, releasePlayer must not have run before
    // the surface appears.
    this.stage.mediaPlayer.setDisplay(holder);
  }
}
