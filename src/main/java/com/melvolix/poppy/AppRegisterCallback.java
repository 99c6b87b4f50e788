/*
 * Hands the result of an external-account profile lookup to AppOutsiteRegisterActivity. A loaded
 * profile goes to the activity's handler as a Message, so the form is filled on that handler's
 * thread. A failed lookup shows a toast.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.os.Message;

import com.melvolix.social.SocialPlatform;
import com.melvolix.social.SocialUser;

class AppRegisterCallback implements SocialPlatform.UserInfoCallback {
    final AppOutsiteRegisterActivity activity;

    AppRegisterCallback(AppOutsiteRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(SocialUser paramSocialUser) {
        // Hand the loaded profile to the UI thread through the activity's handler
        Message msg = new Message();
        // Code 0 is the only one AppRegisterHandler acts on, and it reads back these same two
        // bundle keys.
        msg.what = 0;

        Bundle bundle = new Bundle();
        bundle.putString("nickname", paramSocialUser.nickname);
        bundle.putString("avatar", paramSocialUser.avatar);
        msg.setData(bundle);

        this.activity.handler.sendMessage(msg);
    }

    @Override
    public void onError() {
        this.activity.showToast3("加载外站用户信息失败！");
    }
}
