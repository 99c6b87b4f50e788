/*
 * Opens CameraActivity for a result (request code 1) through the DiscoveryFragment, so the
 * fragment receives the result. It applies the right-slide transition to the host activity and
 * sets PsActivity's static send type to the hall value.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

class ShootFragmentClickListener implements View.OnClickListener {

    final DiscoveryFragment fragment;

    ShootFragmentClickListener(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(fragment.getActivity(), CameraActivity.class);

        fragment.startActivityForResult(intent, 1);

        // Placed right after the start call so the animation applies to the camera launch.
        fragment.getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        PsActivity.sendType = PsActivity.SendType.SEND_TYPE_HALL;

        com.umeng.a.f.a(fragment.getActivity(), "V4_Discover_Hall_Camera", "shoot");
    }
}
