/*
 * Connects a TextureView's surface to the player layout's MediaPlayer. When the texture becomes
 * available it is wrapped in a Surface and given to the player. When the texture is destroyed,
 * that Surface is released.
 */
package com.melvolix.poppy.widget;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    final VideoPlayerLayout owner;
    /**
     * The Surface made from the current texture, kept so it can be released; it is null when no
     * texture is live.
     */
    private Surface videoSurface;

    VideoSurfaceListener(VideoPlayerLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        videoSurface = new Surface(surface);
        owner.mediaPlayer.setSurface(videoSurface);
    }
}
