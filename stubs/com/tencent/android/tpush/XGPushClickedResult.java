// Stand-in for XG push (com.tencent.android.tpush.XGPushClickedResult): a push notification the
// user opened.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
