/*
 * Receives a friend space photo list. On success the result is stored on the grid adapter as its
 * photos and replaces the adapter's contents. On error the message is shown as a toast through the
 * activity.
 */
package com.melvolix.poppy;

import java.util.ArrayList;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.model.Photo;

class SpaceDataListener implements ResultCallback{
    final FriendSpaceActivity.PhotoGridAdapter owner;
    final FriendSpaceActivity activity;
    SpaceDataListener(FriendSpaceActivity.PhotoGridAdapter owner, FriendSpaceActivity activity){
        this.owner = owner;
        this.activity = activity;

    }
    @Override
    public void onSuccess(Object result) {
        // The cast checks only that result is an ArrayList; the element types are not checked
        // until photos are used.
        owner.photos = (ArrayList<Photo>) result;
        owner.replaceAll(owner.photos);
    }
    @Override
    public void onError(String errorMsg) {
        activity.showToast(errorMsg);
    }
}
