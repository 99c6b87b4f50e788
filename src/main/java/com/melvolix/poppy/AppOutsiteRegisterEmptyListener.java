/*
 * Receives share outcomes for the outside-register activity and takes no action on success or
 * failure, so the share result never changes the screen.
 */
package com.melvolix.poppy;

import com.melvolix.social.SocialPlatform;

class AppOutsiteRegisterEmptyListener implements SocialPlatform.ShareCallback {
    final AppOutsiteRegisterActivity activity;

    AppOutsiteRegisterEmptyListener(AppOutsiteRegisterActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onSuccess() {
    }


    @Override
    public void onFailure() {
    }
}
