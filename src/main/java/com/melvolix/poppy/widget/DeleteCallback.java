/*
 * Result callback for deleting one viewer photo: on success it removes the page at the stored
 * position and tells the viewer's listener, and on failure it shows the error as a short toast.
 */
package com.melvolix.poppy.widget;

import android.widget.Toast;

import com.melvolix.image.ResultCallback;

class DeleteCallback implements ResultCallback {

	final SpaceImageDeleteConfirmListener parent;
	final int position;
	DeleteCallback(SpaceImageDeleteConfirmListener parent,int position){
		this.parent = parent;
		this.position = position;
	}

	@Override
	public void onSuccess(Object retValue) {
		// Removal comes first, so the listener sees the list already shrunk; removePhoto also
		// closes the viewer when this was the last photo.
		parent.viewer.adapter.removePhoto(position);
		if (parent.viewer.itemDeletedListener != null) {
			parent.viewer.itemDeletedListener.onItemDeleted(position);
		}
	}

	@Override
	public void onError(String errMsg) {
		Toast.makeText(parent.viewer.context, errMsg, Toast.LENGTH_SHORT).show();
	}
}
