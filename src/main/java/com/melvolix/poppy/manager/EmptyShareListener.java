package com.melvolix.poppy.manager;

import com.melvolix.social.SocialPlatform;

/**
 * Both outcomes of the promotional Weibo post are discarded.
 */
class EmptyShareListener implements SocialPlatform.ShareCallback {
    final WeiboShareCallback owner;

    EmptyShareListener(WeiboShareCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }
}
