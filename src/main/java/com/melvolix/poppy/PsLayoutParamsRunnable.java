/*
 * Applies the held layout params to the settings button when run. The params are held by
 * reference, so later changes to that object before run() are what get applied.
 */
package com.melvolix.poppy;

import android.widget.LinearLayout;

class PsLayoutParamsRunnable implements Runnable {
    final PsActivity activity;
    final LinearLayout.LayoutParams params;

    PsLayoutParamsRunnable(PsActivity activity, LinearLayout.LayoutParams params) {
        this.activity = activity;
        this.params = params;
    }


    @Override
    public void run() {
        activity.settingsButton.setLayoutParams(params);
    }
}
