/*
 * Click handler that opens CameraActivity for a result with request code 1 and plays a
 * slide-in-from-right transition. It sets PsActivity's static send type to the hall value and
 * passes a hall-camera event name to com.umeng.a.f.a.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

class HallCameraClickListener implements View.OnClickListener {
    final KachaFragment fragment;

    HallCameraClickListener(KachaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), CameraActivity.class);
        fragment.startActivityForResult(intent, 1);
        fragment.getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        PsActivity.sendType = PsActivity.SendType.SEND_TYPE_HALL;
        com.umeng.a.f.a(fragment.getActivity(), "V4_Discover_Hall_Camera", "shoot");
    }
}
