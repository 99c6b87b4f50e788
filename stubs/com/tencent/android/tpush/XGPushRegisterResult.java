// Stand-in for XG push (com.tencent.android.tpush.XGPushRegisterResult).
package com.tencent.android.tpush;

/**
 * Keeps only the account, whereas XG's register result also gives the token and other registration
 * details.
 */
public class XGPushRegisterResult {

    private final String account;

    XGPushRegisterResult(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
