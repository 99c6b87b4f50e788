/*
 * Starts downloading the letter's media into the local cache if the long press is still active.
 */
package com.melvolix.poppy.widget;

import java.io.File;

import com.melvolix.poppy.lib.AppUtils;

class DownloadTask implements Runnable {
    final SquareLetterView owner;

    DownloadTask(SquareLetterView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The static flag is read when the task runs, not when it was created, so a press released
        // before then starts no download.
        if (SquareLetterView.longPressActive) {
            // The target file uses the same path logic as CompleteTask, so the file that was
            // downloaded is the one shown.
            owner.downloader.download(owner.letter.localPath, new File(AppUtils.getShowImagePath(owner.letter.localPath, CacheTypes.CacheType.valueOf(owner.spaceType.name()))), true, owner.downloadListener);
        }
    }
}
