/*
 * Dialog button handler that uploads the previewed video, passing the stored recording source and
 * the hall send type. The clicked button index is not consulted.
 */
package com.melvolix.poppy.video;

import android.content.DialogInterface;

import com.melvolix.poppy.PsActivity;

class HallSendListener implements DialogInterface.OnClickListener {

    final PreviewVideoActivity activity;
    final RecordVideoSource.RecordSourceType recordFrom;

    HallSendListener(PreviewVideoActivity activity, RecordVideoSource.RecordSourceType recordFrom) {
        this.activity = activity;
        this.recordFrom = recordFrom;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.uploadVideo(recordFrom, PsActivity.SendType.SEND_TYPE_HALL);
    }
}
