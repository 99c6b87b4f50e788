/*
 * Opens the friend space image viewer at the tapped grid position. The viewer is created once, on
 * the first tap, with a deletion listener, and is then reused. Each tap reloads it with the
 * adapter's current photos before showing, so changes to the list since the last tap are
 * reflected.
 */
package com.melvolix.poppy;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import com.melvolix.poppy.model.Photo;
import com.melvolix.poppy.widget.SpaceImageViewer;

class SpaceItemClickListener implements AdapterView.OnItemClickListener{
	final FriendSpaceActivity activity;
	SpaceItemClickListener(FriendSpaceActivity activity){
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		if(activity.imageViewer == null){
			activity.imageViewer = new SpaceImageViewer(activity, false);
			activity.imageViewer.setItemDeletedListener(new SpaceItemSelectionListener(this));
		}
		ArrayList<Photo> data = activity.photoGridAdapter.getPhotos();
		activity.imageViewer.setPhotos(data);
		// i is the tapped adapter position, used as an index into the list just given to the
		// viewer; for example, the third cell opens photo index 2.
		activity.imageViewer.showAt(i);
	}
}
