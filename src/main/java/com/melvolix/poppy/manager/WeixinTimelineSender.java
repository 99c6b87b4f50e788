/*
 * Share target that posts to WeixinManager.shareToTimeline, replacing the given content with text
 * built from the draft's validTime.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvolix.poppy.model.MessageDraft;

final class WeixinTimelineSender implements SendHelper.ShareSender {
    final Context context;

    WeixinTimelineSender(Context ctx){
        context = ctx;
    }
    @Override
    public void share(String title, String content, String oid, Bitmap icon, MessageDraft draft) {
        WeixinManager manager = new WeixinManager(context);
        // The same text is passed as both title and content, so the incoming title is dropped.
        content = "咔嚓图片，只许看" + draft.validTime + "秒哦，阅后即焚！";
        manager.shareToTimeline(content, content, oid, icon);
    }
}
