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
            owner.activity.emptyPhotoView.setVisibility(View.VISIBLE);
            owner.activity.photoContainer.setVisibility(View.GONE);
        }else{
            owner.activity.onPhotosLoaded();
            owner.activity.photoCountLabel.setText(String.format("公开相片(%d张)",count));
        }
    }
}
