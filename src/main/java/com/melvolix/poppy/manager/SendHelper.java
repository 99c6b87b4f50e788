/*
 * Static entry points that build ApiRequest uploads for images, videos and outside shares, call
 * onStart on the given PublishListener and hand the reply to a per-operation ApiCallback. That
 * callback ends with onSuccess or onError and then onFinish. Outside sends create an oid locally,
 * send it with the request and give the matching callback a ShareSender, which the short sendTo
 * methods choose. The class holds only static methods, and its constructor passes null to
 * ContextHolder.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.PsActivity;
import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.MessageDraft;
import com.melvolix.poppy.model.UserInfo;

import java.io.File;
import java.util.Date;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * 发送图片信息助手
 *
 */
public class SendHelper extends ContextHolder {

    /**
     * The callbacks in this package call onStart synchronously before the request, then onSuccess
     * or onError, then onFinish.
     */
    public interface PublishListener {
        void onStart();
        void onError(String errorMessage);
        void onSuccess(JSONObject json);
        void onFinish();
    }

    /**
     * Receives the share title, a description, an id string (already encrypted by
     * OutsiteImageCallback) and the watermarked icon, after the server has accepted an outside
     * image.
     */
    public interface ShareSender {
        void share(String title, String content, String oid, Bitmap icon, MessageDraft draft);
    }

    /**
     * 发送图片消息
     */
	public synchronized static void sendMessage(Context ctx, String kidList,
                                                MessageDraft draft, final PublishListener callback){
        // sendMessage and sendVideo are synchronized static methods, so calls to either are
        // serialized on the SendHelper class while the request is built and started.
        LogUtils.logDebug("ChatSendManager", "send to kid:" + kidList);

        ApiRequest request = ApiRequest.create(ctx, "http://server.example/api/appsecure/send_message.php", true);

        // Image and audio go out as path strings through addParam, whereas the video and upload
        // methods attach the file as a FileBody.
        request.addParam("image", draft.imagePath);
        request.addParam("audio", draft.audioPath);
        request.addParam("image_source_type", "" + draft.priority);

        // kidList is passed through as a single string, and its format is left to the caller.
        request.addParam("kidList", kidList);
        request.addParam("validTime", "" + draft.validTime);
        request.addParam("isAnonymous", String.valueOf(draft.anonymous));

        // onStart fires before the request is dispatched, so listeners always see it before any
        // result.
        callback.onStart();
        request.requestString(new SendMessageCallback(callback));
	}

    /**
     * 发送视频消息
     */
    public synchronized static void sendVideo(Context ctx, String kidList,
                                              String path, final PublishListener callback){
        LogUtils.logDebug("ChatSendManager", "send video to kid:" + kidList);

        ApiRequest request = ApiRequest.create(ctx, "http://server.example/api/appsecure/send_message.php", true);
         // Video sends use fixed values: image_source_type 1, mtype 3, validTime 100, not
         // anonymous, and the file under uploadedfile as raw octet-stream.
         request.addParam("image_source_type", "1");
         request.addParam("mtype", "3");
         request.addParam("kidList", kidList);
         // 存活时间
         request.addParam("validTime", "100");
         request.addParam("isAnonymous", "false");
         request.addBody("uploadedfile", new FileBody(new File(path), "application/octet-stream"));

        callback.onStart();
        request.requestString(new SendVideoCallback(callback));
    }

    /**
     * Posts a draft image to the image endpoint, tagged by send type; types other than
     * SEND_TYPE_HALL and SEND_TYPE_SPACE_PUBLIC send no type parameter at all.
     */
    public static void sendImage(Context ctx, MessageDraft draft, PsActivity.SendType type, PublishListener listener){

        ApiRequest request = ApiRequest.create(ctx, "http://server.example/api/appsecure/send_image.php", true);

        request.addParam("image", draft.imagePath);
        request.addParam("audio", draft.audioPath);
        request.addParam("image_source_type", "" + draft.priority);

        // HALL maps to the private photo type and SPACE_PUBLIC to the public one.
        if (type == PsActivity.SendType.SEND_TYPE_HALL ){
            request.addParam("type", "space_private_photo");
        } else if (type == PsActivity.SendType.SEND_TYPE_SPACE_PUBLIC) {
            request.addParam("type", "space_public_photo");
        }

        listener.onStart();
        request.requestString(new ImageSendCallback(listener));
    }

    /**
     * Uses the same endpoint and type mapping as sendImage, but uploads the file at path as a
     * multipart body marked with mtype 3 and image_source_type 1.
     */
    public static void uploadImage(Context ctx, String path, PsActivity.SendType type, PublishListener listener){
        ApiRequest request = ApiRequest.create(ctx, "http://server.example/api/appsecure/send_image.php", true);

        if (type == PsActivity.SendType.SEND_TYPE_HALL ){
            request.addParam("type", "space_private_photo");
        } else if (type == PsActivity.SendType.SEND_TYPE_SPACE_PUBLIC) {
            request.addParam("type", "space_public_photo");
        }

        request.addParam("mtype", "3");
        request.addParam("image_source_type", "1");

        request.addBody("uploadedfile", new FileBody(new File(path), "application/octet-stream"));

        listener.onStart();
        request.requestString(new UploadImageCallback(listener));
    }

    /**
     * 发送消息到外部分享
     */
    public static void sendOutsite(Context ctx, MessageDraft draft, PublishListener listener,
                                   ShareSender sender){
        final UserInfo user = UserInfo.getInstance(ctx);
        long time = new Date().getTime();
        // The id is "2", then the millisecond clock modulo 100000000, then "_" and the user's kid;
        // for example, 1700000123456 gives 2123456_ followed by the kid, because leading zeros of
        // the remainder are not kept.
        final String oid = "2" + time % 100000000 + "_" + user.kid;

        ApiRequest request = ApiRequest.create(ctx, "http://server.example/api/appsecure/send_message_outsite.php", true);

        request.addParam("image", draft.imagePath);
        request.addParam("audio", draft.audioPath);
        request.addParam("image_source_type", "" + draft.priority);
        request.addParam("validTime", "" + draft.validTime);
        // The same oid goes to the server as id and to the callback, which encrypts it into the
        // share link.
        request.addParam("id", oid);
        request.addParam("isAnonymous", String.valueOf(draft.anonymous));

        listener.onStart();
        request.requestString(new OutsiteImageCallback(oid, listener, draft, ctx, sender));
    }

    /**
     * 发送视频消息
     */
    public static void sendVideoOutsite(Context ctx, String path, PublishListener callback, ShareSender sender){

        final UserInfo user = UserInfo.getInstance(ctx);
        long time = new Date().getTime();
        // Same oid scheme as sendOutsite, and the oid is added to the reply JSON by
        // OutsiteVideoCallback.
        final String oid = "2" + time % 100000000 + "_" + user.kid;

        ApiRequest request = ApiRequest.create(ctx, "http://server.example/api/appsecure/send_message_outsite.php", true);
        request.addParam("image_source_type", "1");
        request.addParam("mtype", "3");
        // 存活时间
        request.addParam("validTime", "100");
        request.addParam("id", oid);
        request.addParam("isAnonymous", "false");
        request.addBody("uploadedfile", new FileBody(new File(path), "application/octet-stream"));

        callback.onStart();
        request.requestString(new OutsiteVideoCallback(oid, callback));
    }

    /**
     * These wrappers differ only in the ShareSender they pass to sendOutsite.
     */
    public static void sendToQq(Context ctx, MessageDraft draft, PublishListener callback){
        sendOutsite(ctx, draft, callback, new QqShareSender(ctx));
    }

    public static void sendToSession(Context ctx, MessageDraft draft, PublishListener callback){
       sendOutsite(ctx, draft, callback, new WeixinShareSender(ctx));
    }

    public static void sendToTimeline(Context ctx, MessageDraft draft, PublishListener callback){
            sendOutsite(ctx, draft, callback, new WeixinTimelineSender(ctx));
    }

    public static void sendToKid(Context ctx, final MessageDraft draft, final String kid, PublishListener callback){
        sendOutsite(ctx, draft, callback, new KidShareSender(ctx, kid));
    }

    public static void sendToWeibo(Context ctx, final MessageDraft draft, PublishListener callback){
        // The Weibo sender also receives the PublishListener, unlike the other senders.
        sendOutsite(ctx, draft, callback, new WeiboShareSender(ctx, callback));
    }

	/**
	 * Protected constructor that passes a null context to ContextHolder; all behaviour is reached
	 * through static methods.
	 */
	protected SendHelper() {
		super(null);
	}

}
