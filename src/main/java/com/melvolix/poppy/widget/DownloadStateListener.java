/*
 * A SquareLetterChangeListener whose start, end and update callbacks all do nothing, so watch
 * events passed to it are dropped.
 */
package com.melvolix.poppy.widget;

class DownloadStateListener implements SquareLetterView.SquareLetterChangeListener {
    final SquareLetterView owner;

    DownloadStateListener(SquareLetterView owner) {
        this.owner = owner;
    }

    @Override
    public void onWatchStart(SquareLetterView view) {
    }

    @Override
    public void onWatchEnd(SquareLetterView view) {
    }

    @Override
    public void onWatchUpdate(SquareLetterView view) {
    }
}
