/*
 * Run on the UI thread when a download starts: makes the image's progress box visible and sets the
 * bar's maximum to 100.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class ShowVideoViewTask implements Runnable {

    final DownloadProgressListener listener;

    ShowVideoViewTask(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.image.progressBox.setVisibility(View.VISIBLE);
        listener.image.progressBar.setMax(100);
    }

}
