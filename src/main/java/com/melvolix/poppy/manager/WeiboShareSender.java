/*
 * Share target that ignores the given title and content and builds its own post text from a
 * redirect link and the draft's validTime. It shares that text with the icon through a new
 * WeiboShareManager, and the outcome goes to a WeiboShareCallback that wraps this sender.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvolix.poppy.model.MessageDraft;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class WeiboShareSender implements SendHelper.ShareSender {
    final Context context;
    final SendHelper.PublishListener listener;

    WeiboShareSender(Context ctx, SendHelper.PublishListener l){
        context = ctx;
        listener = l;
    }

    @Override
    public void share(String title, String content, String oid, Bitmap icon, MessageDraft draft) {
        WeiboShareManager manager = new WeiboShareManager(context);
        String encodeId;
        try{
            // The id is URL-encoded before it goes into the query string; on
            // UnsupportedEncodingException the raw id is used instead.
            encodeId = URLEncoder.encode(oid, "UTF-8");

        } catch (UnsupportedEncodingException e){
            encodeId = oid;
            e.printStackTrace();
        }

        String webUrl = "http://server.example/api/redirect/?source=weibo&id=" + encodeId;

        String message = "#咔嚓图片# 只许看" + draft.validTime + "秒哦，阅后即焚！点击链接查看无码原图：" + webUrl;
        manager.shareImage(message, icon, new WeiboShareCallback(this));
    }
}
