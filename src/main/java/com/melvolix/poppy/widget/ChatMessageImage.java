/*
 * Renders one chat bubble for an image, image-with-audio or video message and runs its view-once
 * flow. A long press on the thumbnail shows the content on the activity's LetterStageView: a
 * message you sent is shown straight from its stored body, and a received one is first fetched
 * (images through MessageImageLoader, videos through a video-URL request and a download thread). A
 * countdown timer then closes the stage. For received messages, closing marks the message DESTROY,
 * saves it, sends a read receipt and redraws the bubble. A tap on a failed outgoing message
 * resends it, and refresh redraws the thumbnail, icons and status text from the message's current
 * status.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.ChatConversationActivity;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.AsyncHttpConnection;
import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.HttpDownloader;
import com.melvolix.poppy.lib.ImageSource;
import com.melvolix.poppy.lib.IntervalTimer;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.LongPressTouchListener;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.ToastUtil;
import com.melvolix.poppy.manager.ChatManager;
import com.melvolix.poppy.manager.CommManager;
import com.melvolix.poppy.manager.MessageImageLoader;
import com.melvolix.poppy.manager.SendHelper;
import com.melvolix.poppy.model.MessageDraft;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.ImageAudioMessage;
import com.melvolix.poppy.account.message.ImageMessage;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.account.message.MessageType;
import com.melvolix.poppy.account.message.ReceiptMessage;
import com.melvolix.poppy.account.message.VideoMessage;
import com.melvolix.speex.audio.SpeexPlayer;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * findViews must run before setMessage, because setMessage calls refresh, which uses the views,
 * touch listener and loader created there.
 */
public class ChatMessageImage extends ChatMessageView implements SquareLetterView.BaseLetterView {
    
    private static final String TAG = "ChatMessageImage";

    /**
     * The hosting activity, cast from the view's context in findViews. The touch callbacks write
     * its listMode and ask it to refresh the message list.
     */
    private ChatConversationActivity conversationActivity;
    
    protected ImageMessage imageMessage;
    
    private ImageView messageImage;
    private ViewGroup audioIcon;
    private ImageView videoIcon;
    ViewGroup progressBox;
    ProgressBar progressBar;
    private TextView progressText;
    public TextView statusText;
    public ImageView statusIcon;
    public ImageView anonymousFlag;
    private SpeexPlayer speexPlayer;
    
    /**
     * At most one countdown is held here. Every path that starts a new one first stops the old
     * one, so two timers never drive the same stage.
     */
    private IntervalTimer countDownTimer;
    
    /**
     * Created in findViews with a DownloadListener, so download progress and completion come back
     * to this view.
     */
    private MessageImageLoader downloader;
    /**
     * Created lazily by startDownloadThread and kept for later downloads.
     */
    HttpDownloader.DownloadListener downloadTask = null;
    Handler uiHandler = new Handler();
    /**
     * Cancelled when the finger lifts or the touch is cancelled. startDownloadThread recreates it
     * if it is null.
     */
    HttpDownloader pendingTimer = new HttpDownloader();
    
    /**
     * Installed on the thumbnail in findViews and read by VideoUrlHandler, which drops replies
     * unless a long press is still in progress.
     */
    TouchListener touchListener;
    
    private MessageHandler messageHandler;
    
    /**
     * Receives the replies to the video-URL request sent by getVideoUrl2. On success it stores the
     * URL on the VideoMessage and starts the download thread.
     */
    private class VideoUrlHandler extends MessageHandler {
        
        @Override
        public void handleMessage(Message msg) {
            // If the finger has already lifted, a late reply is ignored, so nothing is downloaded
            // or shown after the user lets go.
            if (touchListener.getState() != LongPressTouchListener.TouchState.LONGPRESS) {
                LogUtils.logDebug(TAG, "[downImageReceiveMsg] hit safety check!");
                return; // 中断操作
            }
            super.handleMessage(msg);
        }

        @Override
        public void onFirstMessage(Message msg) {
            // Here msg.obj carries an Integer error code, and only 403 gets special handling,
            // which is a log line.
            int errorId = (Integer) msg.obj;
            if (errorId == 403) { // forbidden
                LogUtils.logDebug(TAG, "auth forbidden");
            }
        }

        @Override
        public void onSecondMessage(Message msg) {
        }

        @Override
        public void onFourthMessage(Message msg) {
            // Here msg.obj is the raw response body. An empty body shows a toast and nothing more.
            String retString = (String) msg.obj;
            LogUtils.logDebug(TAG, "retString==" + retString);
            if (TextUtils.isEmpty(retString)) {
                Toast.makeText(context, "下载视频 ", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject dataJson = new JSONObject(retString);
                    // The URL is read from the "VideoUrl" field of the "data" object. A missing
                    // object, a missing field or an empty URL stops here quietly, and malformed
                    // JSON is logged by the catch below.
                    JSONObject contentJSON = dataJson.optJSONObject("data");

                    if (contentJSON != null) {
                        String videoUrl = contentJSON.optString("VideoUrl");
                        LogUtils.logDebug("mika==video", "getVideoUrl==videoUrl==" + videoUrl);
                        if (!TextUtils.isEmpty(videoUrl)) {
                            ((VideoMessage) imageMessage).setVideoUrl(videoUrl);
                            startDownloadThread();
                        }
                    }

                } catch (Exception exception) {
                    LogUtils.logDebug(TAG, "exception: " + retString);
                    exception.printStackTrace();
                }
            }

        }

        @Override
        public void onThirdMessage(Message msg) {
        }
    }
    
    /**
     * Connects MessageImageLoader to this bubble. Progress feeds the bar, success opens the stage,
     * and failure records DOWNLOAD_FAILD.
     */
    private class DownloadListener implements MessageImageLoader.LoadCallback {

        @Override
        public void onTotal(int max) {
            // The progress box belongs to the received-message layout, so callbacks for your own
            // messages leave the bar alone.
            if (!mine) {   // 接收到的消息，显示每次下载前下载总进度
                progressBar.setMax(max);    // 设置进度条的最大值
            }
        }

        @Override
        public void onProgress(int progress) {
            if (!mine) {   // 接收到的消息，显示每次下载的进度
                progressBar.setProgress(progress);  // 设置进度条的进度
            }
        }

        @Override
        public void onLoaded(ImageMessage message) {
            LogUtils.logDebug(TAG, "load message success");
            // The status is set on the message passed in, then startCountDown reads imageMessage's
            // image data. So the downloader must have filled that data by this point.
            message.setStatus(MessageStatus.DOWNLOADED);
            startCountDown();
            progressBox.setVisibility(GONE);
        }

        @Override
        public void onError() {
            imageMessage.setStatus(MessageStatus.DOWNLOAD_FAILD);
        }

    }
    
    /**
     * 开始倒记时
     */
    public void startCountDown() {
        // Decodes the base64 body into a bitmap, so callers must load the body first: onLongPress
        // does this for sent messages, and the downloader does it for received ones.
        hideKeyboard();
        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(imageMessage.getImageData());
        LetterStageView stage = ((ChatConversationActivity) context).getLoadingView();
        stage.showStage(bitmap, mine);
        // 图片来源图标
        if (imageMessage.getSource() > 0) {
            // The source value doubles as an index into ImageSource.values(). Only values above
            // zero show an icon, so index 0 never does.
            stage.showSourceImage(ImageSource.values()[imageMessage.getSource()].getIconResource());
        }
        // 朗读音文件
        if (imageMessage.getType() == MessageType.IMAGE_AUDIO) {
            // Audio plays only for IMAGE_AUDIO, since startAudioPlayback casts imageMessage to
            // ImageAudioMessage.
            startAudioPlayback();
        }
        // Sent messages get a fixed 100 * 1000 ms run ticking every 1000 ms, which is 100 ticks,
        // whatever their validTime is.
        if (mine) {
            if (countDownTimer != null) {
                countDownTimer.stop2();
            }
            countDownTimer = new ImageCountDownTimer(this, 100 * 1000, 1000, stage).start2();
        } else {
            // For a received message the countdown length comes from validTime in seconds. For
            // example, validTime 10 gives 10 * 1000 = 10000 ms, which at 1000 ms per tick is 10
            // ticks. READING is set in memory here and only saved when explodeMessage sets
            // DESTROY.
            imageMessage.setStatus(MessageStatus.READING);
            stage.setCountDownTime(imageMessage.getValidTime());
            // 构造并执行倒记时
            if (countDownTimer != null) {
                countDownTimer.stop2();
            }
            countDownTimer = new ImageCountDownTimerAlt(this, imageMessage.getValidTime() * 1000, 1000, stage).start2();
        }
    }
    
    /**
     * 图片倒记时完成，或中断，或取消
     */
    public void explodeMessage() {
        // 取消消息到时
        if (countDownTimer != null) {
            // Stopping and clearing the timer first means a countdown that is still running cannot
            // call back into this method after the stage has closed.
            LogUtils.logDebug(TAG, "取消倒记时");
            countDownTimer.stop2();
            countDownTimer = null;
        }
        // Deletes the temporary audio file only if a player was created by startAudioPlayback.
        stopAudioPlayback();
        LetterStageView stage = ((ChatConversationActivity) context).getLoadingView();
        if (!mine) {
            // Only a received message is burned: the stage explodes, DESTROY is saved with
            // update(), the receipt is sent, and refresh disables the bubble. Sent messages just
            // close the stage.
            stage.closeWithSnapshot(LetterStageView.CloseMode.EXPLODE);
            // 保存消息状态为“阅后即焚”，并发送回执
            imageMessage.setStatus(MessageStatus.DESTROY);
            imageMessage.update();
            sendReadReceipt(3);
            // 更新UI
            refresh();
        } else {
            stage.closeWithSnapshot(LetterStageView.CloseMode.NONE);
        }
        // The decoded body is dropped on both paths, so the next view has to load it again.
        imageMessage.clearImageData();
    }
    
    /**
     * 视频倒记时完成，或中断，或取消
     */
    public void stopWatching() {
        LogUtils.logDebug("startWatchingVideo", "stopWatchingAndSave");
        // 取消消息到时
        if (countDownTimer != null) {
            LogUtils.logDebug(TAG, "取消倒记时");
            countDownTimer.stop2();
            countDownTimer = null;
        }
        LetterStageView stage = ((ChatConversationActivity) context).getLoadingView();
        if (!mine) {
            // For a received video the cached file is deleted and the URL cleared, so a later
            // isVideoCached or download cannot find the content again.
            stage.closeVideo(LetterStageView.CloseMode.EXPLODE);
            AppUtils.deleteFile(((VideoMessage) imageMessage).getVideoPath());
            ((VideoMessage) imageMessage).setVideoUrl((String) null);
            // 保存消息状态为“阅后即焚”，并发送回执
            imageMessage.setStatus(MessageStatus.DESTROY);
            imageMessage.update();
            sendReadReceipt(3);
            // 更新UI
            refresh();
        } else {
            stage.closeVideo(LetterStageView.CloseMode.NONE);
        }
        // The same release step explodeMessage does, run for video whether or not it was received.
        imageMessage.clearImageData();
    }
    
    /**
     * 开始朗读语音
     */
    public void startAudioPlayback() {
        // 将音频数据保存为临时文件
        try {
            // An empty oid becomes 0 for the temp-file name. A non-numeric oid makes Long.valueOf
            // throw, and the catch below skips playback.
            long oid = TextUtils.isEmpty(imageMessage.getOid()) ? 0 : Long.valueOf(imageMessage.getOid());
            // The audio bytes are written to a file first because SpeexPlayer is given a path,
            // which is also kept as the audio URL so stopAudioPlayback can delete it.
            String audioPath = AppUtils.saveAudioFile(context, ((ImageAudioMessage) imageMessage).getAudioData(), oid);
            ((ImageAudioMessage) imageMessage).setAudioUrl(audioPath);
            // 播放
            speexPlayer = new SpeexPlayer(((ImageAudioMessage) imageMessage).getAudioUrl(), context);
            speexPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 停止朗读语音
     */
    public void stopAudioPlayback() {
        // When nothing has played, there is no file to delete. Any exception while deleting,
        // including a failed cast to ImageAudioMessage, is caught and printed.
        if (speexPlayer != null) {
            speexPlayer.stop();
            try {
                if (!TextUtils.isEmpty(((ImageAudioMessage) imageMessage).getAudioUrl()))
                    AppUtils.deleteFile(((ImageAudioMessage) imageMessage).getAudioUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ChatMessageImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMessageImage(Context context) {
        super(context);
    }
    
    @Override
    public void findViews() {
        super.findViews();
        messageImage = (ImageView) findViewById(R.id.chat_message_image);
        audioIcon = (ViewGroup) findViewById(R.id.chat_message_audio_icon);
        videoIcon = (ImageView) findViewById(R.id.chat_message_video_icon);
        progressBox = (ViewGroup) findViewById(R.id.chat_message_progress_box);
        progressBar = (ProgressBar) findViewById(R.id.chat_message_progressbar);
        progressText = (TextView) findViewById(R.id.chat_message_progress_text);
        // The status text and icon are looked up only for your own bubbles. refresh reads them
        // only in its mine branch, so received bubbles never touch these null fields.
        if (mine) {
            statusText = (TextView) findViewById(R.id.chat_message_status_text);
            statusIcon = (ImageView) findViewById(R.id.chat_message_status_icon);
        }
        anonymousFlag = (ImageView) findViewById(R.id.chat_message_anonymous_flag);
        // 200 is passed as the long-press threshold in milliseconds. Shorter touches reach
        // onClick2 and longer ones reach onLongPress.
        touchListener = new TouchListener(200);
        messageImage.setOnTouchListener(touchListener);
        downloader = new MessageImageLoader(context, new DownloadListener());
        this.conversationActivity = (ChatConversationActivity) context;
        // A single handler per view. getVideoUrl2 attaches it to each new request.
        this.messageHandler = new VideoUrlHandler();
    }

    @Override
    public BaseMessage getMessage() {
        return imageMessage;
    }

    @Override
    public void setMessage(BaseMessage message2) {
        // imageMessage is typed ImageMessage, so both audio and video messages are held through it,
        // and other types must be ImageMessage instances. refresh runs at once, so findViews must
        // already have run.
        if (message2.getType() == MessageType.IMAGE_AUDIO) {
            // The exact subclass is checked by type, so later casts to ImageAudioMessage or
            // VideoMessage in this class depend on the type field matching the object.
            this.imageMessage = (ImageAudioMessage) message2;
        } else if (message2.getType() == MessageType.VIDEO) {
            this.imageMessage = (VideoMessage) message2;
        } else {
            this.imageMessage = (ImageMessage) message2;
        }
        refresh();
    }
    
    @Override
    public void refresh() {
        // 显示图像缩略图
        if (TextUtils.isEmpty(imageMessage.getOid())) { // 临时消息
            // 添加默认占位图
            messageImage.setImageResource(R.drawable.general_img_default_placeholder);
            // 加载base64图像
            imageMessage.loadBody(imageMessage.getId());
            // For a temporary message the loaded body is passed to displayFromPath, cached under
            // the id plus "_". Videos skip it and keep the placeholder.
            if (imageMessage.getType() != MessageType.VIDEO) { // 视频不需从本地路径加载图片
                ImageLoader.getInstance().displayFromPath(context, imageMessage.getImageData(), imageMessage.getId() + "_", messageImage);
            }
            // The body is released straight after the thumbnail call, so it is loaded only while
            // drawing.
            imageMessage.clearImageData();
        } else { // 非临时消息
            // A destroyed message still gets a thumbnail by oid, with the destroyed flag passed so
            // the loader can draw it that way.
            boolean isDestroyed = imageMessage.getStatus() == MessageStatus.DESTROY;
            // 添加默认占位图
            messageImage.setImageResource(R.drawable.general_img_default_placeholder);
            ImageLoader.getInstance().displayLetterThumb(context, imageMessage.getOid(), messageImage, isDestroyed);
        }

        /* 语音图标 */
        if (imageMessage.getType() == MessageType.IMAGE_AUDIO) {
            audioIcon.setVisibility(VISIBLE);
        } else {
            audioIcon.setVisibility(GONE);
        }

        if (imageMessage.getType() == MessageType.VIDEO) {
            videoIcon.setVisibility(VISIBLE);
        } else {
            videoIcon.setVisibility(GONE);
        }

        // 时间显示
        if (imageMessage.isTimeVisible()) {
            timeText.setVisibility(VISIBLE);
            timeText.setText(ScreenUtils.formatTime(imageMessage.getCreateTime()));
        } else {
            timeText.setVisibility(GONE);
        }
        
        // The bubble is re-enabled and the hint reset on every refresh. Later branches disable it
        // or change the text only for destroyed states, so a reused view does not keep an old
        // state.
        bubble.setEnabled(true);
        progressText.setText("按住查看");
        // 消息状态
        MessageStatus status = imageMessage.getStatus();
        if (mine) {
            if (imageMessage.isAnonymous()) { // 匿名气泡
                anonymousFlag.setVisibility(VISIBLE);
            } else {
                anonymousFlag.setVisibility(GONE);
            }
            // 本地匿名消息
            if (imageMessage.getReceiver(false).startsWith("*")) {
                // A receiver id starting with "*" marks an anonymous local message. FAILED and
                // FAILED_UPLOAD show as sent here, so no failure text appears for these messages.
                if (status == MessageStatus.SENTED || status == MessageStatus.FAILED
                        || status == MessageStatus.FAILED_UPLOAD) { // 已发送
                    statusText.setText("已发送");
                    statusIcon.setImageResource(R.drawable.conversation_icon_status_sent);
                } else { // 已送达或已读
                    if (imageMessage.getCapturedCount() > 0) {
                        // With 3 views and 1 screen capture, this text reads "3人查看, 1人截屏". When no
                        // captures are counted, only the view count is shown.
                        statusText.setText(String.format("%d人查看, %d人截屏", imageMessage.getViewCount(), imageMessage.getCapturedCount()));
                        statusIcon.setImageResource(R.drawable.conversation_icon_status_screen_captured);
                    } else {
                        statusText.setText(String.format("%d人查看", imageMessage.getViewCount()));
                        statusIcon.setImageResource(R.drawable.conversation_icon_status_viewed);
                    }
                    // 已销毁
                    if (status == MessageStatus.CAPTURED_DESTROY || status == MessageStatus.SEEN_DESTROY) {
                        progressText.setText("已销毁");
                        // A destroyed message cannot be opened again because the bubble is
                        // disabled.
                        bubble.setEnabled(false);
                    }
                }
            } else { // 发送方，非匿名消息
                // 已发送
                if (status == MessageStatus.SENTED) {
                    statusText.setText("已发送");
                    statusIcon.setImageResource(R.drawable.conversation_icon_status_sent);
                } else if (status == MessageStatus.SENDING) {
                    statusText.setText("发送中");
                    statusIcon.setImageResource(R.drawable.conversation_icon_status_sent);
                } else if (status == MessageStatus.RECEIVED) {
                    statusText.setText("已接收");
                    statusIcon.setImageResource(R.drawable.conversation_icon_status_received);
                } else if (status == MessageStatus.SEEN || status == MessageStatus.SEEN_DESTROY) {
                    statusText.setText("已查看");
                    statusIcon.setImageResource(R.drawable.conversation_icon_status_viewed);
                } else if (status == MessageStatus.CAPTURED || status == MessageStatus.CAPTURED_DESTROY) {
                    statusText.setText("已截屏");
                    statusIcon.setImageResource(R.drawable.conversation_icon_status_screen_captured);
                } else if (status == MessageStatus.FAILED || status == MessageStatus.FAILED_UPLOAD) {
                    statusText.setText("发送失败");
                    statusIcon.setImageResource(R.drawable.chat_icon_hint_send_failed);
                } else {
                    // Statuses not listed above clear both text and icon, so no stale status stays
                    // on a reused view.
                    statusText.setText("");
                    statusIcon.setImageDrawable(null);
                }
                // 已销毁
                if (status == MessageStatus.CAPTURED_DESTROY || status == MessageStatus.SEEN_DESTROY) {
                    progressText.setText("已销毁");
                    bubble.setEnabled(false);
                }
            }
        } else {
            LogUtils.logDebug(TAG, "status: " + status);
            // While a received message is unread, downloading or failed, the progress box is shown
            // with the bar reset to 0 and the "按住查看" hint set above.
            if (status == MessageStatus.UN_READ || status == MessageStatus.DOWNLOADING || status == MessageStatus.DOWNLOAD_FAILD) { // 处理中
                progressBox.setVisibility(VISIBLE);
                progressBar.setProgress(0);
            } else if (status == MessageStatus.DESTROY) {
                // 不可进入
                bubble.setEnabled(false);
                progressBox.setVisibility(VISIBLE);
                progressText.setText("已销毁");
                progressBar.setProgress(0);
            } else if (status == MessageStatus.READING || status == MessageStatus.DOWNLOADED) {
                // Other received statuses leave the progress box as it was.
                progressBox.setVisibility(GONE);
            }
            if (imageMessage.isReplyAnonymous()) { // 匿名气泡
                anonymousFlag.setVisibility(VISIBLE);
            } else {
                anonymousFlag.setVisibility(GONE);
            }
        }
    }
    
    class TouchListener extends LongPressTouchListener {

        public TouchListener(int longPressTimeMS) {
            super(longPressTimeMS);
        }

        @Override
        public void onPressDown() {
            LogUtils.logDebug(TAG, "[touch]touchDown");
            super.onPressDown();
            // listMode is 0 while pressed, 1 after release and 3 after cancel. This view only
            // writes it, and the activity reads it.
            conversationActivity.listMode = 0;
        }
        
        @Override
        public void onPressUp() {
            LogUtils.logDebug(TAG, "[touch]touchUp");
            super.onPressUp();
            conversationActivity.listMode = 1;
            // 手指离开屏幕，停止下载进度线程
            if (downloader != null) {
                // Lifting the finger stops both the image loader and the video download, so
                // content is shown only while the finger is held down.
                downloader.cancel();
            }
            if (pendingTimer != null) {
                pendingTimer.cancel();
            }
            // 刷新消息列表
            conversationActivity.refreshMessages();
        }

        @Override
        public void onPressCancel() {
            LogUtils.logDebug(TAG, "[touch]touchCancel");
            super.onPressCancel();
            // The same listMode and refresh as onPressUp, but refreshMessages runs before the
            // downloads are cancelled.
            conversationActivity.listMode = 3;
            conversationActivity.refreshMessages();
            if (downloader != null) {
                downloader.cancel();
            }
            if (pendingTimer != null) {
                pendingTimer.cancel();
            }
        }

        @Override
        public void onClick2() {
            LogUtils.logDebug(TAG, "[touch]onClick");
            super.onClick2();
            // 自己发送的
            if (mine) {
                // Only your own messages react to a tap. Images and image-audio messages resend
                // from their stored body, while videos need the cached file.
                if (imageMessage.getType() != MessageType.VIDEO) {
                    // 上传失败，重发媒体内容
                    if (imageMessage.getStatus() == MessageStatus.FAILED_UPLOAD) {
                        // FAILED_UPLOAD means the media never got up, so a new draft is built from
                        // the stored body. The image data goes in as imagePath and, for
                        // image-audio, the audio data as audioPath, and the whole message is sent
                        // again.
                        imageMessage.setStatus(MessageStatus.SENDING);
                        imageMessage.update();
                        imageMessage.loadBody(imageMessage.getId());
                        MessageDraft draft = new MessageDraft(context);
                        draft.imagePath = imageMessage.getImageData();
                        draft.anonymous = imageMessage.isAnonymous();
                        draft.validTime = imageMessage.getValidTime();
                        if (imageMessage.getType() == MessageType.IMAGE_AUDIO)
                            draft.audioPath = ((ImageAudioMessage) imageMessage).getAudioData();
                        uploadMessage(draft);
                        imageMessage.clearImageData();
                        // 消息发送失败，重发消息即可
                    } else if (imageMessage.getStatus() == MessageStatus.FAILED) {
                        imageMessage.setStatus(MessageStatus.SENDING);
                        imageMessage.update();
                        // FAILED means only the message step failed, so the existing message is
                        // handed to CommManager without rebuilding a draft.
                        uploadMedia(imageMessage);
                    }
                } else {
                    if (imageMessage.getStatus() == MessageStatus.FAILED_UPLOAD) {
                        imageMessage.loadBody(imageMessage.getId());
                        // SENDING is saved only when resend found the cached video. Otherwise a
                        // toast appears and the status stays FAILED_UPLOAD.
                        if (resend()) {
                            imageMessage.setStatus(MessageStatus.SENDING);
                            imageMessage.update();
                        }
                        imageMessage.clearImageData();
                    } else if (imageMessage.getStatus() == MessageStatus.FAILED) {
                        imageMessage.setStatus(MessageStatus.SENDING);
                        imageMessage.update();
                        uploadMedia(imageMessage);
                    }
                }
            }
        }

        @Override
        public void onLongPress() {
            LogUtils.logDebug(TAG, "[touch]onLongPress");
            super.onLongPress();
            if (imageMessage.getType() != MessageType.VIDEO) {   // 图片消息
                if (mine) { // 自己发送的
                    // Your own image is shown only if its body loaded and it is not in a destroyed
                    // state.
                    imageMessage.loadBody(imageMessage.getId());   // load message content
                    if (!TextUtils.isEmpty(imageMessage.getImageData()) && imageMessage.getStatus() != MessageStatus.SEEN_DESTROY && imageMessage.getStatus() != MessageStatus.CAPTURED_DESTROY) {
                        startCountDown();
                    }
                } else { // 接收到的消息
                    // The receiver starts downloading unless the message is destroyed.
                    // DownloadListener.onLoaded then starts the countdown.
                    if (imageMessage.getStatus() != MessageStatus.DESTROY) {
                        // DOWNLOADING is set before loading, so a refresh during the fetch shows
                        // the progress box.
                        imageMessage.setStatus(MessageStatus.DOWNLOADING);
                        downloader.load(imageMessage);
                    }
                }
            } else { // 视频消息
                if (mine) { // 自己发送的视频消息
                    // 读取媒体内容
                    imageMessage.loadBody(imageMessage.getId());
                    // 查看视频短信，读取媒体数据
                    if (imageMessage.getStatus() != MessageStatus.SEEN_DESTROY && imageMessage.getStatus() != MessageStatus.CAPTURED_DESTROY) {
                        // A cached file plays at once. Otherwise getVideoUrl2 fetches the URL, and
                        // its handler starts the download.
                        if (isVideoCached()) {
                            playVideo(((VideoMessage) imageMessage).getVideoPath());
                        } else {
                            getVideoUrl2();
                        }
                    }
                } else {
                    // 已接收视频消息，查看消息
                    if (imageMessage.getStatus() != MessageStatus.DESTROY) {
                        // Received videos always go through the URL request, even if a file is
                        // cached.
                        imageMessage.setStatus(MessageStatus.DOWNLOADING);
                        getVideoUrl2();
                    }
                }
            }
        }
        
    }
    
    void playVideo(String videoPath) {
        hideKeyboard();
        LetterStageView stage = ((ChatConversationActivity) context).getLoadingView();
        stage.showVideo(null, videoPath, this);
        if (imageMessage.getSource() > 0) {
            stage.showSourceImage(ImageSource.values()[imageMessage.getSource()].getIconResource());
        }
        // Sent videos get a fixed 10000 ms countdown started here.
        if (mine) {
            if (countDownTimer != null) {
                countDownTimer.stop2();
            }
            countDownTimer = new ImageVideoCountDown(this, 10000, 1000, stage).start2();
        } else {
            imageMessage.setStatus(MessageStatus.READING);
            stage.setCountDownTime(imageMessage.getValidTime());
            // 构造倒记时
            if (countDownTimer != null) {
                countDownTimer.stop2();
                countDownTimer = null;
            }
            // For a received video the timer is only built, not started. resumeWatching starts it
            // later through start2.
            countDownTimer = new ImageVideoCountDownAlt(this, 10000, 1000, stage);
        }
    }
    
    private AsyncHttpConnection videoUrlRequest;
    private String videoUrlRequestOid;

    /**
     * 获取视频链接的请求
     */
    private void getVideoUrl2() {
        // The request is built once per message oid and reused. Later calls for the same oid
        // resume it instead of sending a new one.
        if (videoUrlRequest == null || !TextUtils.equals(videoUrlRequestOid, this.imageMessage.getOid())) {
            // The oid is remembered, so a second long press on the same message resumes the
            // pending request instead of sending it again.
            videoUrlRequestOid = this.imageMessage.getOid();
            // The request carries the current user's kid and token, the device type, the app
            // version name, and the message oid as "o".
            ArrayList params = new ArrayList<>();
            UserInfo currentUser = UserInfo.getInstance(context);
            params.add(new BasicNameValuePair("kid", currentUser.kid));    // 当前用户的kid
            params.add(new BasicNameValuePair("token", currentUser.token));    // 当前用户的token
            params.add(new BasicNameValuePair("dv", "Android"));    // 设备类型
            params.add(new BasicNameValuePair("app_ver", AppUtils.getVersionName(context))); // 客户端版本
            params.add(new BasicNameValuePair("o", this.imageMessage.getOid()));
            videoUrlRequest = new AsyncHttpConnection("https://api.service.example/api/appsecure/get_message_video.php", params);
            // Replies go to messageHandler, whose handleMessage drops them unless a long press is
            // still active.
            videoUrlRequest.executeWithCallback(messageHandler);
        } else {
            videoUrlRequest.resume();
        }
    }
    
    private void getVideoUrl() {
        LogUtils.logDebug("mika==video", "getVideoUrl");
        UserInfo userInfo = UserInfo.getInstance(context);
        String token = "?token=" + userInfo.token;
        String kid = "&kid=" + userInfo.kid;
        String dv ="&dv=" + "Android";
        String appVersion ="&app_ver=" + AppUtils.getVersionName(context);
        String vmokid ="&o=" + this.imageMessage.getOid();
        
        // Sends the same parameters as a query string instead, e.g.
        // "?token=…&kid=…&dv=Android&app_ver=…&o=…". The reply goes to ChatImageVideoUrlCallback.
        String apiUrl = "https://api.service.example/api/appsecure/get_message_video.php" + token + kid + dv + appVersion + vmokid;
        // Caching is turned off, so each call fetches a fresh video URL.
        ApiRequest retString = ApiRequest.create(getContext(), apiUrl, true);
        retString.setCacheEnabled(false);
        retString.requestString(new ChatImageVideoUrlCallback(this));
    }
    
    final void startDownloadThread() {
        // The listener and downloader are created only when missing, so repeated calls reuse them.
        // Each call still starts a new SendImageTask thread.
        if (downloadTask == null) {
            downloadTask = new DownloadProgressListener(this);
        }
        if (pendingTimer == null) {
            pendingTimer = new HttpDownloader();
        }
        // 启动一个线程
        new Thread(new SendImageTask(this)).start();
    }
    
    private void uploadMessage(MessageDraft draft) {
        // getReceiver(true) supplies the recipient, and ImageUploadListener receives the result
        // for this view.
        SendHelper.sendMessage(context, imageMessage.getReceiver(true), draft, new ImageUploadListener(this));
    }
    
    /**
     * 视频是否已下载到本地缓存
     * @return 本地视频文件存在时为true
     */
    private boolean isVideoCached() {
        String videoPath = ((VideoMessage) imageMessage).getVideoPath();
        // An empty or missing path counts as not cached, so the caller falls back to fetching.
        return TextUtils.isEmpty(videoPath) ? false : new File(videoPath).exists();
    }
    
    /**
     * 重新发送视频
     */
    public boolean resend() {
        boolean success = false;
        // A video can be resent only from the local file. Without it the user sees a toast and
        // false is returned.
        if (isVideoCached()) {
            SendHelper.sendVideo(context, imageMessage.getReceiver(true), ((VideoMessage) imageMessage).getVideoPath(), new ImageUploadCallback(this));
            success = true;
        } else {
            ToastUtil.show(context, "不能重新发送");
        }
        return success;
    }
    
    void uploadMedia(ImageMessage message) {
        CommManager sendHelper = CommManager.getInstance(context);
        ImageSendCallback callback = new ImageSendCallback(this);
        // The branch depends on imageMessage's type. Both IMAGE and VIDEO go through sendImage,
        // and any other type sends nothing.
        if (imageMessage.getType() == MessageType.IMAGE) {
            sendHelper.sendImage(imageMessage, callback);
        } else if (imageMessage.getType() == MessageType.IMAGE_AUDIO) {
            sendHelper.sendImageAudio((ImageAudioMessage) imageMessage, callback);
        } else if (imageMessage.getType() == MessageType.VIDEO) {
            sendHelper.sendImage(imageMessage, callback);
        }
    }
    
    /**
     * 发送消息回执
     */
    private void sendReadReceipt(int status) {
        CommManager communicator = CommManager.getInstance(context);
        ReceiptMessage receiptMessage = new ReceiptMessage(context);
        // The receipt goes from our own id back to the original sender, with the temporary-kid
        // marker stripped, and carries the message id plus the status code given by the caller.
        receiptMessage.setSender(imageMessage.getReceiver(true));
        receiptMessage.setTarget(ChatManager.stripTempKid(imageMessage.getSender()));
        receiptMessage.setStatus(status);
        receiptMessage.setId(imageMessage.getMessageId());
        communicator.sendReceipt(receiptMessage);
    }

    @Override
    public void onWatchStopped() {
        // Stopping and aborting both end the same way, so an aborted video is burned the same as a
        // finished one.
        stopWatching();
    }

    @Override
    public void onWatchAborted() {
        stopWatching();
    }
    
    @Override
    public void resumeWatching() {
        // Restarts the stored timer. This is also how the received-video timer built in playVideo
        // first starts.
        if (countDownTimer != null) {
            countDownTimer.start2();
        }
    }

}
