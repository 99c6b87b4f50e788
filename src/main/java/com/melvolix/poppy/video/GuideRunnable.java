/*
 * Runnable that shows the given guide dialog when the posting view runs it.
 */
package com.melvolix.poppy.video;

import com.melvolix.poppy.widget.GuideDialog;

final class GuideRunnable implements Runnable {
    final GuideDialog gd;

    GuideRunnable(GuideDialog gd) {
        this.gd = gd;
    }

    @Override
    public void run() {
        gd.show();
    }
}
