/*
 * Confirm button of the message-destroy dialog. It asks BaseMessage.changeStatus to move SEEN to
 * SEEN_DESTROY and CAPTURED to CAPTURED_DESTROY, then shows a toast saying past send records were
 * destroyed.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.MessageStatus;

class PrivacyDestroyListener implements DialogInterface.OnClickListener {
    final MyPrivacyActivity activity;

    PrivacyDestroyListener(MyPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int paramInt) {
        BaseMessage.changeStatus(MessageStatus.SEEN, MessageStatus.SEEN_DESTROY);
        BaseMessage.changeStatus(MessageStatus.CAPTURED, MessageStatus.CAPTURED_DESTROY);
        this.activity.showToast("以前的发送记录已全部销毁");
    }
}
