/*
 * Updates the welcome page's indicator dots after each scroll. The dot whose index equals the
 * scroller's current index gets the selected image and every other dot the plain one.
 */
package com.melvolix.poppy;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvolix.poppy.widget.ScrollerLayout;

class WelcomeIndicatorListener implements ScrollerLayout.AfterScrollListener {
    final WelcomeActivity activity;
    final LinearLayout layout;
    final ScrollerLayout scroller;


    WelcomeIndicatorListener(WelcomeActivity activity, LinearLayout layout,
            ScrollerLayout scroller) {
        this.activity = activity;
        this.layout = layout;
        this.scroller = scroller;
    }


    @Override
    public void onAfterScroll() {
        // Every child must be an ImageView, or the cast fails. With three dots and current index
        // 1, dot 1 is selected and dots 0 and 2 are plain.
        for (int i = 0; i < layout.getChildCount(); i++) {
            // 遍历所有的位点，设置选中状态
            ImageView point = (ImageView) layout.getChildAt(i);
            if (i == scroller.getCurIndex()) {
                point.setImageResource(R.drawable.circledot_selected);
            } else {
                point.setImageResource(R.drawable.circledot);
            }
        }
    }
}
