/*
 * A Runnable that does nothing when run; it keeps its callback only as a field.
 */
package com.melvolix.poppy.widget;

class EmptyTask implements Runnable {
    final VideoPlayerLayout.VideoDownloadCallback owner;

    EmptyTask(VideoPlayerLayout.VideoDownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}
