/*
 * Runnable that starts the tile animation on the overlay LetterStage adds when it explodes, posted
 * so it runs after that call returns.
 */
package com.melvolix.poppy.widget;

class RemoveViewTask implements Runnable {

    final LetterStage stage;
    final TileBitmapLayout view;

    RemoveViewTask(LetterStage stage, TileBitmapLayout view) {
        this.stage = stage;
        this.view = view;
    }

    @Override
    public void run() {
        view.startTileAnimation();
    }

}
