/*
 * Opens PsActivity in mode 2 for a result (request code 1) from DiscoverFreshImageActivity. It
 * applies the right-slide transition and sets PsActivity's static send type to the hall value.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

class FreshImageAlbumClickListener implements View.OnClickListener {

    final DiscoverFreshImageActivity activity;

    FreshImageAlbumClickListener(DiscoverFreshImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(activity, PsActivity.class);

        intent.putExtra("mode", 2);

        activity.startActivityForResult(intent, 1);

        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        // Static field, so this value stays in effect for later PsActivity use until something
        // assigns another one.
        PsActivity.sendType = PsActivity.SendType.SEND_TYPE_HALL;

        com.umeng.a.f.a(activity, "V4_Discover_Hall_Camera", "album");
    }
}
