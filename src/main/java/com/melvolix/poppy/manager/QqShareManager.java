/*
 * Shares a link with a title, summary and image to QQ through the Tencent SDK. The bitmap is first
 * saved with AppUtils.saveBitmap, its path is passed as the image URL, and QqShareListener deletes
 * that file once the share ends.
 */
package com.melvolix.poppy.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.ContextHolder;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QqShareManager extends ContextHolder {

    private Context context4;
    private Tencent tencent;

    public QqShareManager(Context context) {
        super(context);
        context4 = context;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context4);
    }

    public void shareToQq(String title, String summary, String merId, Bitmap bitmap) {

        final Bundle params = new Bundle();

        String url = "http://api.example/api/redirect/?source=qq&id=";

        try {
            // URL-encodes the id for the query string; UTF-8 is a charset every Java platform must
            // support, so the fallback that appends the id raw should not run.
            url = url + URLEncoder.encode(merId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            url = url + merId;
            e.printStackTrace();
        }
        String savedImgPath = AppUtils.saveBitmap(context4, bitmap);

        params.putString("title", title);
        params.putString("targetUrl", url);
        params.putString("summary", summary);
        // 此处的图片的URL。该参数可选。
        params.putString("imageUrl", savedImgPath);
        params.putString("appName", "咔嚓");
        params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);

        // The context given to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        tencent.shareToQQ((Activity) context4, params, new QqShareListener(this, savedImgPath));
    }
}
