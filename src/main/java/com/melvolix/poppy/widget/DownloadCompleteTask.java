package com.melvolix.poppy.widget;

import android.view.View;

import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.account.message.VideoMessage;
import com.melvolix.poppy.lib.AppUtils;

class DownloadCompleteTask implements Runnable {
	
	final DownloadProgressListener owner;
	DownloadCompleteTask(DownloadProgressListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		// The status is set to DOWNLOADED only for a received message; the sender's own status is
		// kept. Playback always starts from the cached path.
		if (!owner.image.mine) {
			owner.image.imageMessage.setStatus(MessageStatus.DOWNLOADED);
		}
		owner.image.progressBox.setVisibility(View.GONE);
		((VideoMessage)owner.image.imageMessage).setVideoPath(AppUtils.getShowImagePath(((VideoMessage)owner.image.imageMessage).getVideoUrl(), CacheTypes.CacheType.CHAT));
		owner.image.playVideo(((VideoMessage)owner.image.imageMessage).getVideoPath());
	}
}
