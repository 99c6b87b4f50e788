/*
 * Receives the list of public photos. On success, the list is stored on the adapter as items2 and
 * the adapter's contents are replaced with it. On error, the message is shown as a toast through
 * the adapter's activity.
 */
package com.melvolix.poppy;

import java.util.ArrayList;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.model.Photo;

class SpaceListCallback implements ResultCallback {
    final MySpaceActivity.PublicImageAdapter outer;
    final MySpaceActivity activity;

    SpaceListCallback(MySpaceActivity.PublicImageAdapter outer, MySpaceActivity activity) {
        this.outer = outer;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        // The unchecked cast expects the success payload to be an ArrayList of Photo. Keeping it
        // in items2 gives the adapter the latest list before replaceAll repopulates the grid.
        outer.items2 = (ArrayList<Photo>) data;

        // 清空，重新添加
        outer.replaceAll(outer.items2);
    }

    @Override
    public void onError(String data) {
        outer.activity.showToast(data);
    }
}
