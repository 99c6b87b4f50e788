/*
 * Result of the SINA_WEIBO unbind started by WeiboUnbindDialogListener. Success shows a
 * confirmation toast and sets weiboLabel to the unbound text. Failure only shows the error
 * message.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class WeiboUnbindCallback implements ResultCallback {
    final WeiboUnbindDialogListener parent;

    WeiboUnbindCallback(WeiboUnbindDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object paramObject) {
        this.parent.activity.showToast("解除绑定成功");
        this.parent.activity.weiboLabel.setText("未绑定");
    }

    @Override
    public void onError(String paramString) {
        this.parent.activity.showToast(paramString);
    }
}
