/*
 * Puts the video progress ring back to a small starting arc and hides the text, if the callback
 * still matches the layout's current video.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class ResetProgressTask implements Runnable {
    final VideoPlayerLayout.VideoDownloadCallback owner;

    ResetProgressTask(VideoPlayerLayout.VideoDownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.layout.videoPath != null && owner.layout.videoPath.equals(owner.videoUrl)) {
            owner.layout.progressView.setVisibility(View.VISIBLE);
            // 18 degrees is one twentieth of the circle, the angle ProgressUpdateTask draws for 5
            // percent.
            owner.layout.progressView.setAngle(18f);
            owner.layout.downloadText.setVisibility(View.GONE);
        }
    }
}
