// Stand-in for XG push (com.tencent.android.tpush.XGPushShowedResult): a notification shown for a push.
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final String customContent;

    XGPushShowedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
