// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI). No WeChat client is involved:
// it counts as installed and supported, and every request or response sent to it is taken and
// answered as delivered.
package com.tencent.mm.sdk.openapi;

public class IWXAPI {

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean isWXAppInstalled() {
        return true;
    }

    public boolean isWXAppSupportAPI() {
        return true;
    }

    public boolean sendReq(BaseReq req) {
        return true;
    }

    public boolean sendResp(BaseResp resp) {
        return true;
    }
}
