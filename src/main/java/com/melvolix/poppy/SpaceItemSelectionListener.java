/*
 * Deletion listener attached to the space image viewer. A deletion at any position is ignored
 * here.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.widget.SpaceImageViewer;

class SpaceItemSelectionListener implements SpaceImageViewer.ItemDeletedListener {
	final SpaceItemClickListener parent;
	SpaceItemSelectionListener(SpaceItemClickListener parent){
		this.parent = parent;
	}
	@Override
	public void onItemDeleted(int position) {
	}
}
