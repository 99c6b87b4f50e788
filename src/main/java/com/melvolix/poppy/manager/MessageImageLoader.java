/*
 * Fetches the image of an ImageMessage, and for IMAGE_AUDIO messages also its audio, with up to
 * two concurrent ImageDownloadTasks, and stores each result as Base64 text back on the message.
 * load resets all counters and then starts one task per missing part. A shared listener class adds
 * up the reported sizes and progress of both tasks and fires onLoaded once every started task has
 * completed. If nothing needs downloading, onLoaded is called synchronously from load, and cancel
 * stops whichever tasks exist.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.melvolix.image.ImageDownloadTask;
import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.account.message.ImageAudioMessage;
import com.melvolix.poppy.account.message.ImageMessage;
import com.melvolix.poppy.account.message.MessageType;

/**
 * 负责下载图片和音频数据
 *
 */
public class MessageImageLoader {

    private ImageMessage message;

    private LoadCallback callback;
    private Context context;

    /**
     * Sum of the sizes both tasks report in onStart; it is delivered through onTotal only after
     * every started task has reported.
     */
    private int totalSize = 0;
    private int progress = 0;

    /**
     * Number of downloads started by the current load; sizeCount and loadedCount are compared
     * against it to detect when all tasks have started or finished.
     */
    private int taskCount = 0;
    private int sizeCount = 0;
    private int loadedCount = 0;
    /**
     * Latest progress value per task, kept apart so onProgress can report their sum; for example,
     * image 40 and audio 25 give 65.
     */
    private int imageProgress = 0;
    private int audioProgress = 0;


    private ImageDownloadTask imageTask;
    private ImageDownloadTask audioTask;


    public interface LoadCallback {
        public void onTotal(int size);
        public void onProgress(int progress);
        public void onLoaded(ImageMessage message);
        public void onError();
    }

    public MessageImageLoader(Context ctx, LoadCallback loadCallback){
        callback = loadCallback;
        context = ctx;
    }

    public void load(ImageMessage m){
        message = m;
        // Counters are reset first because a loader may be reused, and stale counts would make the
        // taskCount comparisons fire early or never.
        totalSize = 0;
        progress = 0;
        taskCount = 0;
        sizeCount = 0;
        loadedCount = 0;
        imageProgress = 0;
        audioProgress = 0;

        UserInfo user = UserInfo.getInstance(context);

        StringBuilder params = new StringBuilder();
        params.append("?token=" + user.token);
        params.append("&kid=" + user.kid);
        params.append("&dv=Android");
        params.append("&app_ver=" + AppUtils.getVersionName(context));
        params.append("&o=" + m.getOid());
        //图片
        if(TextUtils.isEmpty(m.getImageData())) {
            String imageUrl = "http://server.example/api/appsecure/get_message_image.php" + params.toString();
            taskCount++;
            imageTask = new ImageDownloadTask(context, new ImageDownloadListener("image"));
            imageTask.execute(new String[]{imageUrl});
        }
        //音频
        if(m.getType() == MessageType.IMAGE_AUDIO) {
            String audioUrl = "http://server.example/api/appsecure/get_message_audio.php" + params.toString();
            taskCount++;
            audioTask = new ImageDownloadTask(context, new ImageDownloadListener("audio"));
            audioTask.execute(new String[]{audioUrl});
        }
        // Neither download was needed, for example an image message whose data is already present,
        // so completion is reported at once.
        if(taskCount == 0){
            callback.onLoaded(m);
        }
    }

    public void cancel(){
        if(imageTask != null){
            imageTask.cancel(true);
        }
        if(audioTask != null){
            audioTask.cancel(true);
        }
    }

    private class ImageDownloadListener implements ImageDownloadTask.DownloadListener {
        private String kind;
        public ImageDownloadListener(String k){
            kind = k;
        }
        @Override
        public void onStart(int size) {
            totalSize += size;
            sizeCount++;
            // onTotal fires once, when the last started task reports its size; with one task it
            // fires on that task's first onStart.
            if(taskCount == sizeCount) {
                callback.onTotal(totalSize);
            }
        }

        @Override
        public void onProgress(int v) {
            if(kind.equals("image")){
                imageProgress = v;
            } else {
                audioProgress = v;
            }
            progress = imageProgress + audioProgress;
            callback.onProgress(progress);
        }

        @Override
        public void onComplete(ImageDownloadTask task, byte[] data) {
            loadedCount++;
            // The cast in the else branch holds because an audio listener is only created for
            // IMAGE_AUDIO messages.
            if(kind.equals("image")){
                LogUtils.logDebug("download", "image size" + data.length);
                message.setImageData(Base64.encodeToString(data, Base64.DEFAULT));
            } else {
                ((ImageAudioMessage)message).setAudioData(Base64.encodeToString(data, Base64.DEFAULT));
            }
            if(loadedCount == taskCount){
                callback.onLoaded(message);
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(int httpCode) {
            // A failing task does not advance loadedCount, so onLoaded is not reached after a
            // failure; each failing task calls onError separately.
            callback.onError();
        }
    }


}
