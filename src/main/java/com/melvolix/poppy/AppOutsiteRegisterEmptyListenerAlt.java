/*
 * Receives share outcomes for the outside-register activity and takes no action on success or
 * failure, so the share result never changes the screen.
 */
package com.melvolix.poppy;

import com.melvolix.social.SocialPlatform;

class AppOutsiteRegisterEmptyListenerAlt implements SocialPlatform.ShareCallback {
    final AppOutsiteRegisterActivity activity;

    AppOutsiteRegisterEmptyListenerAlt(AppOutsiteRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
    }


    @Override
    public void onFailure() {
    }
}
