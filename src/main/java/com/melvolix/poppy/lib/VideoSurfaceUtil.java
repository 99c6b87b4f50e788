/*
 * Resizes a video's SurfaceView to keep the video's aspect ratio inside a bounding box. It changes
 * only the view's layout width and height.
 */
package com.melvolix.poppy.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * 按视频宽高比调整播放 SurfaceView 的尺寸
 */
public class VideoSurfaceUtil {

    /**
     * Scales the surface so the whole video fits inside maxWidth x maxHeight with its aspect ratio
     * kept. A player that reports no video size leaves the surface as it is.
     */
    public static void fitVideoSize(Activity activity, MediaPlayer player, SurfaceView surfaceView,
                                    int maxWidth, int maxHeight) {
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return;
        }
        // The smaller ratio wins so both sides fit: a 1280x720 video in a 720x1280 box gives
        // min(0.5625, 1.78) = 0.5625, which makes the surface 720x405.
        float scale = Math.min((float) maxWidth / videoWidth, (float) maxHeight / videoHeight);
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // The int cast truncates, so a side may come out up to one pixel under the box.
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        surfaceView.setLayoutParams(params);
    }
}
