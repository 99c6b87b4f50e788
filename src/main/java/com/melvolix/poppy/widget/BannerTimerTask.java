/*
 * Timer task that runs off the UI thread and, on each run, posts an AdvanceTask to the banner's
 * context, which must be an Activity.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;

import java.util.TimerTask;

class BannerTimerTask extends TimerTask {

    final BannerView banner;

    BannerTimerTask(BannerView banner) {
        this.banner = banner;
    }

    @Override
    public void run() {
        ((Activity) banner.context).runOnUiThread(new AdvanceTask(this));
    }

}
