/*
 * Finishes a video download in the player layout: it hides the progress ring and text, then opens
 * the cached local copy.
 */
package com.melvolix.poppy.widget;

import android.view.View;

import com.melvolix.poppy.lib.AppUtils;

class DownloadDoneTask implements Runnable {
    final VideoPlayerLayout.VideoDownloadCallback owner;

    DownloadDoneTask(VideoPlayerLayout.VideoDownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The layout may have moved on to another video; only a callback whose videoUrl still
        // equals the layout's videoPath may change the UI.
        if (owner.layout.videoPath != null && owner.layout.videoPath.equals(owner.videoUrl)) {
            owner.layout.progressView.setVisibility(View.GONE);
            owner.layout.downloadText.setVisibility(View.GONE);
            // The local file is found under the MY_SPACE cache type, the same key used for the
            // downloaded URL.
            owner.layout.openVideo(null, AppUtils.getShowImagePath(owner.layout.videoPath, CacheTypes.CacheType.MY_SPACE));
        }
    }
}
