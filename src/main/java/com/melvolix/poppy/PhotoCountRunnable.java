/*
 * Updates the friend space's public photo section from a photo count. Zero shows the empty label
 * and hides the grid. Any other count adjusts the grid height and puts the count in the title; for
 * example, 5 gives "公开相片(5张)".
 */
package com.melvolix.poppy;

import android.view.View;

class PhotoCountRunnable implements Runnable{
    final FriendSpaceActivity.PhotoGridAdapter owner;
    final int count;
    PhotoCountRunnable(FriendSpaceActivity.PhotoGridAdapter owner, int ct){
        this.owner = owner;
        this.count = ct;
    }
    @Override
    public void run() {
        if(count==0){
            owner.activity.publicImageEmptyLabel.setVisibility(View.VISIBLE);
            owner.activity.publicImagesGrid.setVisibility(View.GONE);
        }else{
            owner.activity.adjustPhotoGridHeight();
            owner.activity.publicImageCountLabel.setText(String.format("公开相片(%d张)",count));
        }
    }
}
