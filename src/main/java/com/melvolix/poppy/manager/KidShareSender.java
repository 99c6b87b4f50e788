/*
 * Share target that hands a published outside message to WeixinManager.sendResponse, addressed to
 * the kid fixed at construction, ignoring the draft argument.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvolix.poppy.model.MessageDraft;

final class KidShareSender implements SendHelper.ShareSender {
    final Context context;
    final String kid;

    KidShareSender(Context ctx, String k){
        context = ctx;
        kid = k;
    }

    @Override
    public void share(String title, String content, String oid, Bitmap icon, MessageDraft draft){
        // A new WeixinManager is built for each share, so no manager state carries between calls.
        WeixinManager manager = new WeixinManager(context);
        manager.sendResponse(kid, title, content, oid, icon);
    }
}
