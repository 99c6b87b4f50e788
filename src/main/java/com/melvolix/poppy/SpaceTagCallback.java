/*
 * When the comment tools box is shown, logs the owner of the current letter view and makes that
 * owner the box's target. Hiding does nothing.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.widget.CommentToolsBox;

class SpaceTagCallback implements CommentToolsBox.CommentToolsListener{
	final FriendSpaceActivity activity;
	SpaceTagCallback(FriendSpaceActivity activity){
		this.activity = activity;
	}
	@Override
	public void onShow() {
        //显示工具 设置 alletterid为
        LogUtils.logDebug("FriendSpaceActivity", "oid=" + activity.currentLetterView.getSletter().ownerId);
        // Appending "" turns the numeric ownerId into text; for example, 1024 becomes "1024".
        activity.commentToolsBox.setTargetId(activity.currentLetterView.getSletter().ownerId+"");
	}

	@Override
	public void onHide() {
	}
}
