/*
 * When the comment tools box opens, logs the owner id of the list panel's current item and makes
 * it the box's target id. Hiding does nothing.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.widget.CommentToolsBox;

class FreshImageShareCallback implements CommentToolsBox.CommentToolsListener {

    final DiscoverFreshImageActivity activity;

    FreshImageShareCallback(DiscoverFreshImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {
        LogUtils.logDebug(activity.className, "oid=" + activity.listPanel.getSletter().ownerId);
        // The "" prefix turns the numeric ownerId into its string form for setTargetId.
        activity.commentToolsBox.setTargetId("" + activity.listPanel.getSletter().ownerId);
    }

    @Override
    public void onHide() {
    }
}
