/*
 * Sends content to WeChat through one shared IWXAPI that the first constructor creates and
 * registers. checkAvailable tests installation first, then API support, and can show a hint dialog
 * for whichever check fails. shareToSession, shareToTimeline and sendResponse all funnel into
 * sendMessage, where a WxAction picks the message form. That is an app-extend request for a chat,
 * a web-page request to a redirect address carrying the encoded url for the timeline, or a
 * response that reuses the transaction of a request WeChat started. Each returns what sendReq or
 * sendResp reported, and false for an action sendMessage does not handle.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.lib.LogUtils;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WeixinManager extends ContextHolder {
    /**
     * Static, so every WeixinManager shares it; it stays null until a constructor runs, and until
     * then isInstalled and isSupportApi return false.
     */
    private static IWXAPI api = null;

    public WeixinManager(Context context) {
        super(context);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
            api.registerApp("YOUR_WEIXIN_APP_ID");
        }
    }

    public IWXAPI getApi() {
        return api;
    }

    public boolean isInstalled() {
        if (api == null) {
            return false;
        } else {
            return api.isWXAppInstalled();
        }
    }

    public boolean isSupportApi() {
        if (api == null) {
            return false;
        } else {
            return api.isWXAppSupportAPI();
        }
    }

    /**
     * Installation is tested first, so a missing app gets the not-installed hint rather than the
     * unsupported one. The method returns true only when both checks pass, and with showAlert
     * false it shows no dialog.
     */
    public boolean checkAvailable(boolean showAlert) {
        if (!isInstalled()) {
            if (showAlert) {
                DialogHelper dialogHelper = new DialogHelper(getContext());
                dialogHelper.showOkDialog("微信", getContext().getString(R.string.weixin_message_hint_notinstalled), null);
            }
            return false;
        } else if (!isSupportApi()) {
            if (showAlert) {
                DialogHelper dialogHelper = new DialogHelper(getContext());
                dialogHelper.showOkDialog("微信", getContext().getString(R.string.weixin_message_hint_notsupported), null);
            }
            return false;
        }
        return true;
    }

    public boolean shareToSession(String title, String description, String url, Bitmap bitmap) {
        return sendMessage(WxAction.SendMessageToWX, title, description, bitmap, url, null);
    }

    public boolean shareToTimeline(String title, String description, String url, Bitmap bitmap) {
        return sendMessage(WxAction.SendMessageToWXTimeLine, title, description, bitmap, url, null);
    }

    /**
     * transaction should be the transaction of the request WeChat sent, because it is copied
     * unchanged into the response.
     */
    public boolean sendResponse(String transaction, String title, String description, String url, Bitmap bitmap) {
        return sendMessage(WxAction.GetMessageFromWX, title, description, bitmap, url, transaction);
    }

    public enum WxAction {
        GetMessageFromWX,
        SendMessageToWX,
        SendMessageToWXTimeLine,
        ShowMessageFromWX,
    }

    private boolean sendMessage(WxAction action, String title, String description, Bitmap thumb_bitmap, String url, String transaction) {
        boolean flag = false;
        WXAppExtendObject localWXAppExtendObject = new WXAppExtendObject();

        // The app-extend object falls back to a fixed extInfo when no url is given; the timeline
        // branch does not use this object.
        if (url == null) {
            localWXAppExtendObject.extInfo = "KaCha";
        } else {
            localWXAppExtendObject.extInfo = url;
        }

        WXMediaMessage localWXMediaMessage = new WXMediaMessage();
        localWXMediaMessage.setThumbImage(thumb_bitmap);
        localWXMediaMessage.title = title;
        localWXMediaMessage.description = description;

        LogUtils.logDebug("WX", "send to weixin, title:" + title);

        switch (action) {
            case SendMessageToWX:
                localWXMediaMessage.mediaObject = localWXAppExtendObject;
                SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                // The current time in milliseconds, behind a fixed prefix, gives each request its
                // own transaction string.
                localReq.transaction = "SendMessage_" + String.valueOf(System.currentTimeMillis());
                localReq.message = localWXMediaMessage;
                // Scene 0 is used for the chat path here and scene 1 for the timeline path below.
                localReq.scene = 0;
                flag = getApi().sendReq(localReq);
                break;
            case SendMessageToWXTimeLine:
                WXWebpageObject webpageObject = new WXWebpageObject();
                try {
                    // The url is percent-encoded as UTF-8 so characters such as & or ? stay inside
                    // the id parameter. Java always supports UTF-8, so in practice the catch,
                    // which sends the url unencoded, does not run.
                    webpageObject.webpageUrl = "http://share.example/api/redirect/?source=wxtimeline&id=" + URLEncoder.encode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    webpageObject.webpageUrl = "http://share.example/api/redirect/?source=wxtimeline&id=" + url;
                }

                LogUtils.logDebug("[WeixinManager]", webpageObject.webpageUrl);

                localWXMediaMessage.mediaObject = webpageObject;
                SendMessageToWX.Req localReq1 = new SendMessageToWX.Req();
                localReq1.transaction = "SendTimeLineMessage_" + String.valueOf(System.currentTimeMillis());
                localReq1.message = localWXMediaMessage;
                localReq1.scene = 1;
                flag = getApi().sendReq(localReq1);
                break;
            case GetMessageFromWX:
                localWXMediaMessage.mediaObject = localWXAppExtendObject;
                GetMessageFromWX.Resp localResp = new GetMessageFromWX.Resp();
                localResp.transaction = transaction;
                localResp.message = localWXMediaMessage;
                // The response goes back with sendResp, where the two request branches use
                // sendReq.
                flag = getApi().sendResp(localResp);
                break;
            // ShowMessageFromWX lands here, sends nothing, and the method returns false.
            default:
                break;
        }
        return flag;
    }
}
