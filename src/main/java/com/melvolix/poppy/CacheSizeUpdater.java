/*
 * Runnable that puts a cache size into the settings activity's cache label, formatted by
 * ScreenUtils.formatSize. The value is captured at construction, so the runnable can be run later
 * on whichever thread may touch the label.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.lib.ScreenUtils;

class CacheSizeUpdater implements Runnable {
    final MySettingsActivity.CacheSizeLoader outer;
    final long cacheSize;

    CacheSizeUpdater(MySettingsActivity.CacheSizeLoader outer, long cacheSize) {
        this.outer = outer;
        this.cacheSize = cacheSize;
    }

    @Override
    public void run() {
        outer.settingsActivity.cacheSizeLabel.setText(ScreenUtils.formatSize(cacheSize));
    }
}
