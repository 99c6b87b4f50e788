/*
 * Finishes an avatar upload for MyProfileActivity. On success it shows the bitmap it was given in
 * avatarImage, so the picture changes only after the upload succeeds. On error it shows the
 * message. Both paths dismiss the progress indicator.
 */
package com.melvolix.poppy;

import android.graphics.Bitmap;

import com.melvolix.image.ResultCallback;

class AvatarUploadCallback implements ResultCallback {
    final MyProfileActivity activity;
    final Bitmap bitmap;

    AvatarUploadCallback(MyProfileActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void onSuccess(Object paramObject) {
        this.activity.dismissProgress();
        this.activity.avatarImage.setImageBitmap(bitmap);
    }

    @Override
    public void onError(String paramString) {
        this.activity.showToast(paramString);
        this.activity.dismissProgress();
    }
}
