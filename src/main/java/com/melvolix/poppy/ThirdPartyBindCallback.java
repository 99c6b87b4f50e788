/*
 * Result of binding a third-party account from MyProfileActivity's AuthListener. On success it
 * syncs the bound account's profile using the token it holds. Failure shows the message.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;
import com.melvolix.social.AccessToken;

class ThirdPartyBindCallback implements ResultCallback {
    final MyProfileActivity.AuthListener parent;
    final AccessToken info;

    ThirdPartyBindCallback(MyProfileActivity.AuthListener parent, AccessToken info) {
        this.parent = parent;
        this.info = info;
    }

    @Override
    public void onSuccess(Object paramObject) {
        // Only a prefKey exactly equal to qq goes to syncQqProfile, and every other key goes to
        // syncWeiboProfile.
        if (this.info.prefKey.equals("qq")) {
            this.parent.activity.syncQqProfile(this.info);
        } else {
            this.parent.activity.syncWeiboProfile(this.info);
        }
    }

    @Override
    public void onError(String paramString) {
        this.parent.activity.showToast(paramString);
    }
}
