/*
 * Shows download progress for the video in the player layout as a ring angle and percent text.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class ProgressUpdateTask implements Runnable {
    final VideoPlayerLayout.VideoDownloadCallback owner;
    final int current;
    final int total;

    ProgressUpdateTask(VideoPlayerLayout.VideoDownloadCallback owner, int current, int total) {
        this.owner = owner;
        this.current = current;
        this.total = total;
    }

    @Override
    public void run() {
        // Only the callback for the video the layout still shows may update it; progress for an
        // older URL is dropped.
        if (owner.layout.videoPath != null && owner.layout.videoPath.equals(owner.videoUrl)) {
            // The double division keeps the fraction: 512 of 2048 gives 0.25, so 25 percent.
            int percent = (int) (current / (total + 0.0) * 100);
            // The callback's maxRetries field holds the highest percent shown so far; only higher
            // values are drawn, so the ring never moves back.
            if (percent > owner.maxRetries) {
                owner.maxRetries = percent;
                owner.layout.progressView.setVisibility(View.VISIBLE);
                // 25 percent maps to 25 times 360 divided by 100, which is 90 degrees.
                owner.layout.progressView.setAngle(percent * 360 / 100);
                // The text is updated while hidden, so it stays out of sight.
                owner.layout.downloadText.setVisibility(View.GONE);
                owner.layout.downloadText.setText("下载了" + percent + "%");
            }
        }
    }
}
