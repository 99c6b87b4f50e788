/*
 * Starts video recording through IntentLauncher with the hall as its source type, then applies the
 * same slide-in-from-right transition on the hosting activity as the hall camera entry.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.video.RecordVideoSource;

class HallRecordClickListener implements View.OnClickListener {
    final KachaFragment fragment;

    HallRecordClickListener(KachaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        IntentLauncher.startRecordVideo(fragment.getActivity(), RecordVideoSource.RecordSourceType.RecordVideoFromHall);
        fragment.getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
