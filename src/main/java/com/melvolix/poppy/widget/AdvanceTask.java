/*
 * Moves the banner's pager forward one page; BannerTimerTask posts it to the UI thread on each
 * timer run.
 */
package com.melvolix.poppy.widget;

class AdvanceTask implements Runnable {

    final BannerTimerTask timerTask;

    AdvanceTask(BannerTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        timerTask.banner.viewPager.setCurrentItem(timerTask.banner.viewPager.getCurrentItem() + 1);
    }

}
