/*
 * Applies the profile that AppRegisterCallback posts, on the handler's thread. For code 0 it
 * writes the nickname into nicknameEdit and loads the avatar URL into avatarView through
 * ImageLoader.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melvolix.image.ImageLoader;

class AppRegisterHandler extends Handler {
    final AppOutsiteRegisterActivity activity;

    AppRegisterHandler(AppOutsiteRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        String nickname = data.getString("nickname");
        String avatarUrl = data.getString("avatar");

        // Any other code leaves the views as they are, although the bundle has already been read.
        switch (msg.what) {
            case 0:
                this.activity.nicknameEdit.setText(nickname);
                ImageLoader.getInstance().displayImage(this.activity, avatarUrl, this.activity.avatarView);
                break;
        }
    }
}
