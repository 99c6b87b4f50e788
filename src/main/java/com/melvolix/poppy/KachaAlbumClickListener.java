/*
 * Starts album picking for the hall. PsActivity is started from the fragment, so the result
 * returns to the fragment. The listener then sets the static send type to hall and finally calls
 * com.umeng.a.f.a with fixed strings.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

/**
 * Opens PsActivity in mode 2 from the hall, under request code 1 like the camera button.
 */
class KachaAlbumClickListener implements View.OnClickListener {
    final KachaFragment fragment;

    KachaAlbumClickListener(KachaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), PsActivity.class);
        intent.putExtra("mode", 2);
        fragment.startActivityForResult(intent, 1);
        // Follows the start call so the slide animation applies to that launch.
        fragment.getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        // Sets the same static send type as the camera button.
        PsActivity.sendType = PsActivity.SendType.SEND_TYPE_HALL;
        com.umeng.a.f.a(fragment.getActivity(), "V4_Discover_Hall_Camera", "album");
    }
}
