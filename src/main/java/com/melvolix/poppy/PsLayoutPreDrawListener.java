/*
 * Sizes the editing layout once, just before the first draw. The doodle area gets the full display
 * width, the right panel is pushed to start at that width (just off screen), and the menu group
 * gets the right panel's width as the slide range.
 */
package com.melvolix.poppy;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class PsLayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final PsActivity activity;

    PsLayoutPreDrawListener(PsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        if (!activity.layoutMeasured) { // 防止两次执行
            activity.panelWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            // Read before the right panel's params are changed; on a 1080-wide display with a
            // 300-wide panel, the doodle becomes 1080 wide, the panel starts at x=1080, and the
            // menu becomes 300 wide.
            activity.slideRange = activity.rightLayout.getWidth();

            RelativeLayout.LayoutParams doodleLParams = (RelativeLayout.LayoutParams) activity.doodleRoot.getLayoutParams();
            RelativeLayout.LayoutParams rightLParams = (RelativeLayout.LayoutParams) activity.rightLayout.getLayoutParams();
            ViewGroup.LayoutParams rLParams = activity.menuGroup.getLayoutParams();

            doodleLParams.width = activity.panelWidth;
            activity.doodleRoot.setLayoutParams(doodleLParams);

            rightLParams.leftMargin = activity.panelWidth;
            activity.rightLayout.setLayoutParams(rightLParams);

            rLParams.width = activity.slideRange;
            activity.menuGroup.setLayoutParams(rLParams);

            activity.layoutMeasured = true;
        }
        // Returning true lets the draw go ahead both on the first pass and on every later one.
        return true;
    }
}
