/*
 * Responds to the progress bar's events: a full bar stops recording and moves on to the next step,
 * and the bar shows or hides the activity's next button.
 */
package com.melvolix.poppy.video;

import android.view.View;

import com.melvolix.poppy.widget.video.RecordProgressBar;

class RecordProgressListener implements RecordProgressBar.OnRecordListener {

    final RecordVideoNewActivity activity;

    RecordProgressListener(RecordVideoNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordComplete() {
        activity.stopRecording();
        activity.goToNext();
    }

    @Override
    public void onHideNextButton() {
        activity.nextImage.setVisibility(View.GONE);
    }

    @Override
    public void onShowNextButton() {
        activity.nextImage.setVisibility(View.VISIBLE);
    }
}
