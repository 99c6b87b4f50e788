/*
 * Click handler for a page's play icon that hands the photo at its stored position to the viewer's
 * shared video overlay, which loads the cover and starts getting the video.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class VideoPlayClickListener implements View.OnClickListener {
    final SpaceImageViewer.ImagePagerAdapter adapter;
    final int position;

    VideoPlayClickListener(SpaceImageViewer.ImagePagerAdapter adapter,int position){
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View view) {
        adapter.viewer.videoView.bindPhoto(adapter.viewer.photos.get(position));
    }

}
