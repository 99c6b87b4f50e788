/*
 * Handles a captured bitmap for the camera activity. It keeps the bitmap on the activity and
 * stores a copy trimmed on the right in the application singleton. It then starts PsActivity for
 * result 102 with the camera's extras and clears the taking-picture flag.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.melvolix.poppy.lib.MApplication;
import com.melvolix.poppy.lib.ScreenUtils;

class CameraBitmapCallback implements jp.co.cyberagent.android.gpuimage.a_2.e {
    final CameraActivity.PictureTakenCallback owner;

    CameraBitmapCallback(CameraActivity.PictureTakenCallback listener) {
        owner = listener;
    }

    @Override
    public void a(Bitmap bitmap) {
        owner.activity.gpuImageView.getGPUImage().b();
        owner.activity.lastBitmap = bitmap;

        // The trim equals the pixel value dpToPx returns for 1; if that is 3, a 1080-wide bitmap
        // yields a 1077-wide copy. The bitmap must be wider than this, or createBitmap throws.
        int displayWidth = ScreenUtils.dpToPx(owner.activity.getResources(), 1);
        Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - displayWidth,
                bitmap.getHeight());
        MApplication.getInstance().setBitmap(temp);
        // If the singleton did not keep this copy, the copy is recycled at once so its pixel
        // memory is freed.
        if (MApplication.getInstance().getBitmap() != temp) {
            temp.recycle();
        }

        owner.activity.dismissProgress();// 关闭对话框
        Bundle bundle = owner.activity.getIntent().getExtras();
        Intent i = new Intent(owner.activity, PsActivity.class);
        i.putExtra("from", "CameraActivity");
        i.putExtra("mode", 1);
        // putExtras runs after "from" and "mode" are set, so a bundle key of the same name
        // overwrites them.
        if (bundle != null) {
            i.putExtras(bundle); // keep bundle
        }
        owner.activity.startActivityForResult(i, 102);
        owner.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The flag is cleared only after the next activity is launched, so another capture cannot
        // start during the hand-off.
        owner.activity.takingPicture = false;
    }
}
