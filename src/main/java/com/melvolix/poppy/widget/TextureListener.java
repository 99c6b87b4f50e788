/*
 * TextureView listener that LetterStage uses: when the texture becomes available, it wraps it in a
 * Surface for the stage's player, and it releases that Surface once the texture is destroyed.
 */
package com.melvolix.poppy.widget;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

class TextureListener implements TextureView.SurfaceTextureListener {

    final LetterStage stage;
    private Surface videoSurface;

    TextureListener(LetterStage stage) {
        this.stage = stage;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {   }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) { }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        videoSurface = new Surface(texture);
        stage.player.setSurface(videoSurface);
    }

}
