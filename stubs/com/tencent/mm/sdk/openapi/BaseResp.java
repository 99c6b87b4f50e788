// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.BaseResp): common part of the responses the app sends.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

    public String transaction;

    public WXMediaMessage message;
}
