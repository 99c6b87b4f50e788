/*
 * Result of the TENCENT_QQ unbind started by QqUnbindDialogListener. Success shows a confirmation
 * toast and sets qqLabel to the unbound text. Failure only shows the error message.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class QqUnbindCallback implements ResultCallback {
    final QqUnbindDialogListener parent;

    QqUnbindCallback(QqUnbindDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object paramObject) {
        this.parent.activity.showToast("解除绑定成功");
        this.parent.activity.qqLabel.setText("未绑定");
    }

    @Override
    public void onError(String paramString) {
        this.parent.activity.showToast(paramString);
    }
}
