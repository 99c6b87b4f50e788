// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAppExtendObject).
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements IMediaObject {

    public String extInfo;
}
