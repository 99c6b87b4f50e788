/*
 * Receives profile data for the space screen. A successful result is cast to UserProfile and
 * handed to the activity's account manager to apply, and onError does nothing.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.model.UserProfile;

class SpaceDataCallback implements ResultCallback {
    final MySpaceActivity activity;

    SpaceDataCallback(MySpaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        UserProfile user = (UserProfile)data;
        activity.accountManager.applyProfileData(user);
    }

    @Override
    public void onError(String data) {

    }
}
