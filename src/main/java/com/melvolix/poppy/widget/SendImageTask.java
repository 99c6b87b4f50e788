/*
 * Starts downloading the owner's video into its chat cache path through pendingTimer, reporting to
 * downloadTask. The owner's message must be a VideoMessage or the cast throws.
 */
package com.melvolix.poppy.widget;

import com.melvolix.poppy.account.message.VideoMessage;
import com.melvolix.poppy.lib.AppUtils;

import java.io.File;

class SendImageTask implements Runnable {
	
	final ChatMessageImage owner;
	
	SendImageTask(ChatMessageImage owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.pendingTimer.download(((VideoMessage)owner.imageMessage).getVideoUrl(), new File(AppUtils.getShowImagePath(((VideoMessage)owner.imageMessage).getVideoUrl(), CacheTypes.CacheType.CHAT)), true, owner.downloadTask);
	}
}
