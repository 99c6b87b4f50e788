/*
 * Attaches the player layout's MediaPlayer to the view it renders into and prepares it. A
 * SurfaceView is attached through its holder and a TextureView through a new Surface made from its
 * SurfaceTexture. prepare is a blocking call, so whatever thread runs this task waits until it
 * returns.
 */
package com.melvolix.poppy.widget;

import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

class PrepareTask implements Runnable {
    final VideoPlayerLayout owner;
    final View view;

    PrepareTask(VideoPlayerLayout owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // Other view types attach no display, so the player keeps whatever output it had.
            if (view instanceof SurfaceView) {
                SurfaceView surfaceView = (SurfaceView) view;
                surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                // Only the last format set, OPAQUE, stays on the holder.
                surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                owner.mediaPlayer.setDisplay(surfaceView.getHolder());
            } else if (view instanceof  TextureView) {
                // getSurfaceTexture returns null until the texture is available, so this branch
                // needs a TextureView that has already been laid out.
                owner.mediaPlayer.setSurface(new Surface(((TextureView) view).getSurfaceTexture()));
            }
            Log.e("LianXiuListViewAdapter","prepare");
            owner.mediaPlayer.setScreenOnWhilePlaying(true);
            owner.mediaPlayer.prepare();
        } catch (Exception e) {
            // Every failure, including a failed prepare, is only logged; the player stays
            // unprepared and the caller is not told.
            Log.e("LianXiuListViewAdapter","222",e);
        }
    }
}
