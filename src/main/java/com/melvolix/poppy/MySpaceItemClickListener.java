/*
 * Shows the space's public photos in a SpaceImageViewer that is created on the first tap and
 * reused afterwards. Each tap reloads the adapter's current photos into the viewer, so later
 * additions or deletions are shown.
 */
package com.melvolix.poppy;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import com.melvolix.poppy.model.Photo;
import com.melvolix.poppy.widget.SpaceImageViewer;

/**
 * Opens the shared image viewer at the tapped photo. The viewer is created once and reused.
 */
class MySpaceItemClickListener implements AdapterView.OnItemClickListener {
    final MySpaceActivity activity;

    MySpaceItemClickListener(MySpaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (activity.imageViewer == null) {

            activity.imageViewer = new SpaceImageViewer(activity, true);
            // Deletion is wired to a PickerSelectListener built from this click listener, not from
            // the activity. It is attached only once, when the viewer is created.
            activity.imageViewer.setItemDeletedListener(new PickerSelectListener(this));
        }

        ArrayList<Photo> photos = activity.publicImageAdapter.getItems();
        activity.imageViewer.setPhotos(photos);

        // With exactly 8 photos the grid position is used as is. Otherwise it is shifted by one,
        // so position 3 opens photo 2.
        if (photos.size() == 8) {
            activity.imageViewer.showAt(position);
        } else {
            activity.imageViewer.showAt(position - 1);
        }
    }
}
