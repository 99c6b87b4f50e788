/*
 * Click handler that opens the photo screen in mode 2 for a result with request code 1. It slides
 * that screen in, marks the next send as a hall send and records an album event.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

class WeeklyAlbumClickListener implements View.OnClickListener {
    final DiscoverToplistWeeklyActivity activity;

    WeeklyAlbumClickListener(DiscoverToplistWeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent playIntent = new Intent(activity, PsActivity.class);
        playIntent.putExtra("mode", 2);
        activity.startActivityForResult(playIntent, 1);
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);

        // sendType is static, so this value persists for later screens until another listener
        // changes it.
        PsActivity.sendType = PsActivity.SendType.SEND_TYPE_HALL;
        com.umeng.a.f.a(activity, "V4_Discover_Hall_Camera", "album");
    }

}
