/*
 * Click handler that starts video recording through IntentLauncher, with the chat given as the
 * recording source.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.video.RecordVideoSource;

/*
 * 录制视频
 */
class RecordVideoClickListener implements View.OnClickListener{
	final ChatConversationActivity activity;
	
	RecordVideoClickListener(ChatConversationActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v){
		IntentLauncher.startRecordVideo(activity, RecordVideoSource.RecordSourceType.RecordVideoFromChat);
	}
}
