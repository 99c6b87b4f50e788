/*
 * Dialog click handler that asks the viewer's photo service to delete the public photo on the
 * current pager page, identified by the photo's id. The which button index is ignored.
 */
package com.melvolix.poppy.widget;

import android.content.DialogInterface;

import com.melvolix.poppy.model.Photo;

class SpaceImageDeleteConfirmListener implements DialogInterface.OnClickListener {

	final SpaceImageViewer viewer;
	
	SpaceImageDeleteConfirmListener(SpaceImageViewer viewer){
		this.viewer = viewer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The position is taken when confirmed and handed to the callback that later removes it.
		int position = viewer.viewPager.getCurrentItem();
		// photos is indexed in the same order as the pager pages.
		Photo photo = viewer.photos.get(position);
		viewer.photoService.deletePublicPhoto(photo.id, new DeleteCallback(this,position));
	}

}
