// Stand-in for the Sina Weibo SDK's WeiboAuthListener, under the obfuscated name the app
// implements (com.sina.weibo.sdk.auth.c_2).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface c_2 {

    /** onComplete */
    void a(Bundle values);

    /** onWeiboException */
    void a(com.sina.weibo.sdk.a.c_2 error);

    /** onCancel */
    void a();
}
