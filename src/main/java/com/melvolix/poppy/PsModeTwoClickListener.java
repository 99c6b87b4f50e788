/*
 * Launches PsActivity in mode 2 with request code 1, so the result returns to the chat fragment.
 * It sets PsActivity's static sendType to group send and applies the push-right transition.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

class PsModeTwoClickListener implements View.OnClickListener {
    final ChatFragment owner;

    PsModeTwoClickListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, PsActivity.class);
        intent.putExtra("mode", 2);
        owner.startActivityForResult(intent, 1);
        PsActivity.sendType = PsActivity.SendType.SEND_TYPE_GROUP;
        owner.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
