// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXMediaMessage). Nothing is sent
// anywhere, so the thumbnail is not kept.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public String title;

    public String description;

    public IMediaObject mediaObject;

    public void setThumbImage(Bitmap bitmap) {
    }
}
