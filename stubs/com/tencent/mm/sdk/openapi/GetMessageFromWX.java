// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.GetMessageFromWX).
package com.tencent.mm.sdk.openapi;

public class GetMessageFromWX {

    public static class Resp extends BaseResp {
    }
}
