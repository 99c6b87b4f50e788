/*
 * Listens for the result of a QQ share started by QqShareManager and deletes the temporary image
 * file that was saved for it, whether the share fails, completes or is cancelled; only completion
 * logs the response.
 */
package com.melvolix.poppy.manager;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class QqShareListener implements IUiListener {

    /**
     * Path returned by AppUtils.saveBitmap for the shared bitmap.
     */
    final String imageUrl;
    final QqShareManager owner;

    QqShareListener(QqShareManager manager, String imageUrl) {
        this.owner = manager;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onError(UiError uiError) {
        AppUtils.deleteFile(this.imageUrl);
    }

    @Override
    public void onComplete(JSONObject jsonObject) {
        LogUtils.logDebug("QQ", jsonObject.toString());
        AppUtils.deleteFile(this.imageUrl);
    }

    @Override
    public void onCancel() {
        AppUtils.deleteFile(this.imageUrl);
    }
}
