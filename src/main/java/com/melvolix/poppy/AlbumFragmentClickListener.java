/*
 * Opens PsActivity in mode 2 for a result (request code 1) when clicked. The fragment starts it,
 * the host activity gets the right-slide transition, and PsActivity's static send type is set to
 * the hall value.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

class AlbumFragmentClickListener implements View.OnClickListener {

    final DiscoveryFragment fragment;

    AlbumFragmentClickListener(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(fragment.getActivity(), PsActivity.class);

        intent.putExtra("mode", 2);

        // Started through the fragment, so the result for request code 1 goes to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, 1);

        // The transition override must come right after the start call to apply to that launch.
        fragment.getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        PsActivity.sendType = PsActivity.SendType.SEND_TYPE_HALL;

        com.umeng.a.f.a(fragment.getActivity(), "V4_Discover_Hall_Camera", "album");
    }
}
