/*
 * Click handler that starts the weekly list's pull refresh from code, passing true and 500L, which
 * reloads the chart.
 */
package com.melvolix.poppy;

import android.view.View;

class WeeklyReloadClickListener implements View.OnClickListener {

    final DiscoverToplistWeeklyActivity activity;

    WeeklyReloadClickListener(DiscoverToplistWeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.pullRefreshListView.doPullRefreshing(true, 500L);
    }

}
