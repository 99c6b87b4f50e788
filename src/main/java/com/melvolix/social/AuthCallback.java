/*
 * Reports a login outcome: cancel, failure message, or a saved AccessToken.
 */
package com.melvolix.social;

public interface AuthCallback {
    void onCancel();

    void onFail(String msg);

    void onSucceed(AccessToken accessToken);

}
