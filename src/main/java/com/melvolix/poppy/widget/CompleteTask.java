/*
 * Runs after a download finishes: it works out the display path for the downloaded file, stores it
 * on the letter and shows it.
 */
package com.melvolix.poppy.widget;

import com.melvolix.poppy.lib.AppUtils;

class CompleteTask implements Runnable {
    final DownloadCallback owner;

    CompleteTask(DownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The cache type is the constant whose name equals spaceType's name; valueOf throws
        // IllegalArgumentException if none matches.
        owner.owner.letter.tempPath = AppUtils.getShowImagePath(owner.owner.letter.localPath, CacheTypes.CacheType.valueOf(owner.owner.spaceType.name()));
        owner.owner.showImage(owner.owner.letter.tempPath);
    }
}
