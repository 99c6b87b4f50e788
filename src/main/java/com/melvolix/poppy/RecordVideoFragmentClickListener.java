/*
 * Starts video recording through IntentLauncher with the hall record source on the fragment's host
 * activity. It then applies the right-slide transition there.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.video.RecordVideoSource;

class RecordVideoFragmentClickListener implements View.OnClickListener {

    final DiscoveryFragment fragment;

    RecordVideoFragmentClickListener(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        IntentLauncher.startRecordVideo(
                fragment.getActivity(),
                RecordVideoSource.RecordSourceType.RecordVideoFromHall);

        // Both getActivity calls need the fragment to be attached; a detached fragment returns
        // null.
        fragment.getActivity()
                .overridePendingTransition(
                        R.anim.push_right_in,
                        R.anim.push_right_out);
    }
}
