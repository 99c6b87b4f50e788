/*
 * Share target that forwards the title, content, link id and icon to a new QqShareManager's
 * shareToQq, ignoring the draft.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvolix.poppy.model.MessageDraft;

final class QqShareSender implements SendHelper.ShareSender {
    final Context context;

    QqShareSender(Context ctx){
        context = ctx;
    }
    @Override
    public void share(String title, String content, String oid, Bitmap icon, MessageDraft draft){
        QqShareManager manager = new QqShareManager(context);
        manager.shareToQq(title, content, oid, icon);
    }
}
