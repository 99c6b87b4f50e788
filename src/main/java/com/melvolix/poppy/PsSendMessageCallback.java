/*
 * Reports the progress of sending a message draft to the editing activity. Start shows a progress
 * dialog, finish dismisses it, and an error shows a toast. On success it returns the draft and
 * server id with result 200, then releases the doodle and finishes the activity.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;

import com.melvolix.poppy.manager.SendHelper;
import com.melvolix.poppy.model.MessageDraft;

import org.json.JSONObject;

class PsSendMessageCallback implements SendHelper.PublishListener {
    final PsActivity.ToolbarClickListener owner;
    final MessageDraft message;

    PsSendMessageCallback(PsActivity.ToolbarClickListener listener, MessageDraft message) {
        owner = listener;
        this.message = message;
    }

    @Override
    public void onSuccess(JSONObject jData) {
        // optLong gives 0 when "id" is absent or not a number, so the caller can receive oid 0.
        long oid = jData.optLong("id");

        Intent data = new Intent();
        Bundle extras = new Bundle();
        extras.putSerializable("sendMessage", message);
        extras.putLong("oid", oid);
        data.putExtras(extras);
        // The result is set before the activity is finished, so the caller receives 200 with the
        // draft and oid.
        owner.activity.setResult(200, data);
        // The doodle is released before this activity finishes.
        owner.activity.doodleView.release();
        owner.activity.sessionManager.finishActivity(owner.activity);
    }

    @Override
    public void onStart() {
        owner.activity.showProgress("正在发送，请稍候…");
    }


    @Override
    public void onFinish() {
        owner.activity.dismissProgress();
    }

    @Override
    public void onError(String msg) {
        owner.activity.showToast(msg);
    }
}
