// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.SendMessageToWX).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        /** 0 chat session, 1 timeline */
        public int scene;
    }
}
