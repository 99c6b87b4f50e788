/*
 * Reacts to the image viewer deleting an item. The public image adapter is passed its own current
 * items through replaceAll, so the grid is rebuilt from the adapter's list.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.widget.SpaceImageViewer;

class PickerSelectListener implements SpaceImageViewer.ItemDeletedListener {
    final com.melvolix.poppy.MySpaceItemClickListener listener;

    PickerSelectListener(MySpaceItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemDeleted(int position) {
        listener.activity.publicImageAdapter.replaceAll(listener.activity.publicImageAdapter.getItems());
    }
}
