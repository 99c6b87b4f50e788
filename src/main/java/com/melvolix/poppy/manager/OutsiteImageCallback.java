/*
 * Handles the server reply to an outside image send. On code 100 it adds the locally built oid to
 * the response and makes a watermarked icon from the draft image. It then reports success and
 * passes title, description, encrypted oid and icon to the chosen ShareSender. Every path ends
 * with exactly one onFinish.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.DesUtil;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.MessageDraft;

import org.json.JSONException;
import org.json.JSONObject;

final class OutsiteImageCallback implements ApiRequest.ApiCallback {
    final String oid;
    final SendHelper.PublishListener listener;
    final MessageDraft draft;
    final Context context;
    final SendHelper.ShareSender sender;

    OutsiteImageCallback(String id, SendHelper.PublishListener callback, MessageDraft msgDraft,
                         Context ctx, SendHelper.ShareSender s){
        oid = id;
        listener = callback;
        draft = msgDraft;
        context = ctx;
        sender = s;
    }
    @Override
    public void onSuccess(int code, String message, JSONObject json) {
        if(code == 100){
            LogUtils.logDebug("ChatSendManager", "json=" + json);
            try {
                // The oid is created on the client, so it is copied into the JSON handed to
                // onSuccess; a JSONException is only printed and does not stop the send.
                json.put("oid", oid);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            String desc = "点击查看无码原图，只许看" + draft.validTime + "秒哦，阅后即焚！";

            Bitmap icon = BitmapUtils.createWatermarkedIcon(context, draft.imagePath);
            // A failed icon ends the call before onSuccess, so the listener sees only an error and
            // sharing never starts.
            if(icon == null){
                listener.onError("图像处理失败，请重试！");
                listener.onFinish();
                return;
            }
            listener.onSuccess(json);
            // The share link carries the oid encrypted by DesUtil rather than the raw oid.
            String url = DesUtil.encryptUrlSafe("CHANGEME", oid);
            sender.share("我给你发了咔嚓图片消息", desc, url, icon, draft);
        } else {
            listener.onError(message);
        }
        listener.onFinish();
    }

    @Override
    public void onError(String message) {
        listener.onError(message);
        listener.onFinish();
    }
}
