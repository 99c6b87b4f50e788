/*
 * Share callback whose success and failure handlers both do nothing, so the share's outcome is
 * dropped.
 */
package com.melvolix.poppy.manager;

import com.melvolix.social.SocialPlatform;

class EmptyShareListener implements SocialPlatform.ShareCallback {
    final BindThirdPartyCallback owner;

    EmptyShareListener(BindThirdPartyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }
}
