/*
 * Points the comment tools box at the owner of the selected square whenever the box is shown;
 * hiding the box does nothing.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.widget.CommentToolsBox;

class RealShootShareCallback implements CommentToolsBox.CommentToolsListener {

    final DiscoverRealShootImageActivity activity;

    RealShootShareCallback(DiscoverRealShootImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {
        // selectedSquare must be set before the box shows, or this throws NullPointerException.
        LogUtils.logDebug(activity.className,
                "oid=" + activity.selectedSquare.getSletter().ownerId);
        // Concatenating with "" turns the owner id into a string, so 42 becomes "42".
        activity.commentToolsBox.setTargetId(""
                + activity.selectedSquare.getSletter().ownerId);
    }

    @Override
    public void onHide() {
    }
}
