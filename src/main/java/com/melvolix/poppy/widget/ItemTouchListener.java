/*
 * Touch handler for banner pages: lifting the finger restarts the auto-advance timer, and every
 * other touch action cancels it.
 */
package com.melvolix.poppy.widget;

import android.view.MotionEvent;
import android.view.View;

class ItemTouchListener implements View.OnTouchListener {

    final BannerView.BannerPagerAdapter item;

    ItemTouchListener(BannerView.BannerPagerAdapter item) {
        this.item = item;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) item.banner.startTimer();
        else item.banner.cancelTimer();

        // Returning false leaves the event unconsumed, so the page's own click handling still
        // runs.
        return false;
    }

}
