/*
 * Posted through DecodeThread's Handler, so the ImageView is set on the Handler's thread rather
 * than the decode thread.
 */
package com.melvolix.image;

import android.graphics.Bitmap;

class SetBitmapRunnable implements Runnable {
    final ImageLoader.DecodeThread thread;
    final Bitmap bitmap;

    SetBitmapRunnable(ImageLoader.DecodeThread decodeThread, Bitmap bitmpa) {

        thread = decodeThread;
        bitmap = bitmpa;
    }

    @Override
    public void run() {
        thread.view.setImageBitmap(bitmap);
    }

}
