/*
 * Starts the camera from a chat screen and marks the pending send as a group send through the
 * static PsActivity.sendType.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

/**
 * Opens CameraActivity for a group send; the result comes back to the fragment with request code
 * 1.
 */
class GroupSendCameraClickListener implements View.OnClickListener {
    final ChatFragment owner;

    GroupSendCameraClickListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, CameraActivity.class);
        // The fragment, not the activity, starts the camera, so onActivityResult is delivered to
        // the fragment.
        owner.startActivityForResult(intent, 1);
        // Must come right after the start call so the slide animation applies to that launch.
        owner.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        // sendType is static, so the last chat screen to launch a send decides it for all of them.
        PsActivity.sendType = PsActivity.SendType.SEND_TYPE_GROUP;
    }
}
