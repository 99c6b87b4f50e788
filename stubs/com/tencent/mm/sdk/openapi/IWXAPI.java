// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI). No WeChat client is involved:
// it counts as installed and supported, and every request or response sent to it is kept in
// delivered (what WeChat would have received) and answered as delivered.
package com.tencent.mm.sdk.openapi;

public class IWXAPI {

    /** The requests and responses handed to WeChat, oldest first. */
    public static final java.util.List<Object> delivered = new java.util.concurrent.CopyOnWriteArrayList<Object>();

    public boolean registerApp(String appId) {
        return true;
    }

    /**
     * This always returns true in this stub, whereas the WeChat SDK checks whether the WeChat app
     * is on the device.
     */
    public boolean isWXAppInstalled() {
        return true;
    }

    public boolean isWXAppSupportAPI() {
        return true;
    }

    public boolean sendReq(BaseReq req) {
        delivered.add(req);
        return true;
    }

    public boolean sendResp(BaseResp resp) {
        delivered.add(resp);
        return true;
    }
}
