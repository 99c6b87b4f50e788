/*
 * Share target that passes title, content, the link id and the icon unchanged to a new
 * WeixinManager's shareToSession, ignoring the draft.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvolix.poppy.model.MessageDraft;

final class WeixinShareSender implements SendHelper.ShareSender {
    final Context context;

    WeixinShareSender(Context ctx){
        context = ctx;
    }
    @Override
    public void share(String title, String content, String oid, Bitmap icon, MessageDraft draft){
        WeixinManager manager = new WeixinManager(context);
        manager.shareToSession(title, content, oid, icon);
    }
}
