/*
 * Runnable that starts its TileBitmapLayout's tile animation when run; LetterStageView posts it on
 * that layout right after adding it to the parent.
 */
package com.melvolix.poppy.widget;

class ExplodeFinishRunnable
  implements Runnable
{
  final LetterStageView stage;
  final TileBitmapLayout imageView;

  ExplodeFinishRunnable(LetterStageView stage, TileBitmapLayout imageView)
  {
    this.stage = stage;
    this.imageView = imageView;
  }

  @Override
  public void run() {
    this.imageView.startTileAnimation();
  }
}
