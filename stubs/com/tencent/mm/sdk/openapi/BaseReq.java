// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.BaseReq): common part of the requests the app sends.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;

    public WXMediaMessage message;
}
