/*
 * Reacts to the publish request for a previewed video: onStart and onFinish show and hide a
 * progress dialog, and onError shows the returned message as a toast. On success the local video
 * and thumbnail are deleted. The activity then finishes with result code 800, carrying the new
 * item's id and the recording source name; RecordVideoNewActivity forwards that code to its own
 * caller.
 */
package com.melvolix.poppy.video;

import android.content.Intent;
import android.os.Bundle;

import com.melvolix.poppy.lib.StoragePaths;
import com.melvolix.poppy.manager.SendHelper;

import org.json.JSONObject;

class PublishCallback implements SendHelper.PublishListener {

    final PreviewVideoActivity activity;
    final RecordVideoSource.RecordSourceType recordFrom;

    PublishCallback(PreviewVideoActivity activity, RecordVideoSource.RecordSourceType recordFrom) {
        this.activity = activity;
        this.recordFrom = recordFrom;
    }

    @Override
    public void onSuccess(JSONObject json) {
        long oid = json.optLong("id");
        // 清空视频
        StoragePaths.deleteRecursively(activity.videoPath);
        StoragePaths.deleteRecursively(activity.thumbPath);
        // 传递录制还回的参数
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("oid", oid);
        bundle.putString("from", recordFrom.name());
        intent.putExtras(bundle);
        activity.setResult(800, intent);
        activity.sessionManager.finishActivity(activity);
    }

    @Override
    public void onStart() {
        activity.showProgress("正在发送，请稍候…");
    }

    @Override
    public void onError(String result) {
        activity.showToast(result);
    }

    @Override
    public void onFinish() {
        activity.dismissProgress();
    }
}
