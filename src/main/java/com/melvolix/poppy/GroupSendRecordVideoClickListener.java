/*
 * Launches video recording through IntentLauncher with the group-chat source type and applies the
 * slide-in animation.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.video.RecordVideoSource;

/**
 * Opens video recording from a chat screen, tagged with the group-chat source type.
 */
class GroupSendRecordVideoClickListener implements View.OnClickListener {
    final ChatFragment owner;

    GroupSendRecordVideoClickListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The source type travels with the launch itself. GroupSendCameraClickListener instead
        // sets the static PsActivity.sendType, which this listener leaves untouched.
        IntentLauncher.startRecordVideo(owner.activity, RecordVideoSource.RecordSourceType.RecordVideoFromChatGroup);
        // overridePendingTransition only affects a launch made just before it, so it must follow
        // startRecordVideo.
        owner.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
