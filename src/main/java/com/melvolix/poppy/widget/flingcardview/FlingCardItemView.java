/*
 * Renders one swipeable card for a square letter and runs its press-to-view cycle. Holding the
 * card fetches the content and plays it on a shared LetterStageView under a countdown; the end of
 * the viewing reports hearts, marks the letter as commented and redraws the card. Callers are
 * expected to call bindViews, then setLetter (which sizes the card, creates the managers and
 * renders), then bindCallbacks to hook up the touch, click and stage views. Network replies come
 * back through two MessageHandler subclasses, which read and write the card's shared fields
 * (letter, downloadTask, luckyFlower, imageLength) and ignore replies once the press has ended.
 */
package com.melvolix.poppy.widget.flingcardview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolix.image.ImageLoader;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.AsyncHttpConnection;
import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.HttpDownloader;
import com.melvolix.poppy.lib.ImageSource;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.TickTimer;
import com.melvolix.poppy.lib.ToastUtil;
import com.melvolix.poppy.manager.DiscoverManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.model.SquareLetter.LetterStatus;
import com.melvolix.poppy.model.SquareLetterModel;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.DialogCustomChoise;
import com.melvolix.poppy.widget.LetterStageView;
import com.melvolix.poppy.widget.LetterStageView.CloseMode;
import com.melvolix.poppy.widget.LetterStageView.StageStyle;
import com.melvolix.poppy.widget.MessageHandler;
import com.melvolix.poppy.widget.SquareLetterView;
import com.melvolix.speex.audio.SpeexPlayer;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as a BaseLetterView; it passes itself to the
 * stage in startWatchingVideo, and its BaseLetterView methods end or resume the viewing countdown.
 */
public class FlingCardItemView extends RelativeLayout implements View.OnClickListener,
        SquareLetterView.BaseLetterView {

    /**
     * The letter shown by this card, set by setLetter. Its status, flag, summary, tag, localPath
     * and tempPath are changed in place as the card moves through download, viewing and comment.
     */
    SquareLetter letter;
    String TAG = FlingCardItemView.class.getSimpleName();
    private DiscoverManager flowerApi;
    private UserManager userSession;

    private ImageView imageContainer;
    private TextView heartNumText;
    private TextView flowerNumText;

    private ImageView dislikeButton;
    private ImageView sendFlowerButton;
    private ImageView sendFlower10Button;
    private TextView nicknameText;
    private ImageView avatarImage;
    private ImageView genderIcon;
    private ImageView charmLevelIcon;

    private ImageView realUserIcon;
    private LinearLayout distanceContainer;
    private TextView distanceLabel;

    private ImageView audioIcon;
    private ImageView sourceTypeIcon;
    private ImageView videoIcon;

    private ImageView disableIcon;
    private RelativeLayout imageInfoLayout = null;
    private RelativeLayout imageOperatorLayout = null;
    private RelativeLayout userInfoLayout = null;
    private ImageView nextButton;

    private LinearLayout downloadContainer;
    private RelativeLayout imageDetailLayout;
    private ProgressBar downloadProgress;

    /**
     * Countdown for the current viewing. startPlaying and startWatchingVideo replace it after
     * cancelling the old one, and stopWatchingAndSave cancels and clears it.
     */
    TickTimer watchTimer;
    SquareLetterView.SquareLetterChangeListener changeListener;
    /**
     * True from an accepted long press until onLongPressCancel. It stops a second long press from
     * starting another fetch, and both reply handlers ignore messages while it is false.
     */
    boolean pressing = false;

    private SpeexPlayer audioPlayer;
    /**
     * HttpDownloader that startDownload creates on first use and then reuses; onLongPressCancel
     * cancels it.
     */
    HttpDownloader heartAnimator = null;
    DialogCustomChoise choiceDialog = null;
    Handler handler = new Handler();
    LetterStageView explosionView;
    ImageView badgeView;
    private boolean isOwnLetter = false;
    private int initialDelay;
    private AppSettings settings;
    /**
     * The one request for this card, shared by the image and video fetch paths. Once created, it
     * is paused on release and resumed on the next long press rather than rebuilt; initState
     * resets it to null.
     */
    private AsyncHttpConnection downloadTask;
    private MessageHandler videoHandler;
    private MessageHandler imageHandler;
    /**
     * Total size taken from the Image-Length response header; the image handler divides the
     * received bytes by it to get a percentage.
     */
    private int imageLength;
    /**
     * Read by stopWatchingAndSave as milliseconds; it is package-visible and is not assigned in
     * this class.
     */
    int elapsedMs;
    /**
     * Bonus flower count from the luck_flower field of the last reply, 0 when the field is absent
     * because optInt defaults to 0. It is granted at stop time, only for letters the user does not
     * own.
     */
    private int luckyFlower;
    private SwipeCardTouchListener touchListener;
    /**
     * Holds a DownloadProgressListener bound to this card, created once in startDownload.
     */
    HttpDownloader.DownloadListener emptyCallback;

    public FlingCardItemView(Context context) {
        super(context);
    }

    public FlingCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run after letter is set, and while the view sits under a FrameLayout inside an
     * Activity, since it casts both the layout params and the context. The card is 72% of screen
     * width and 56% of screen height: on 1080×1920 that is (int)777.6 = 777 by (int)1075.2 = 1075
     * px, shifted up 10 dp. It also builds fresh reply handlers and clears audioPlayer,
     * downloadTask and luckyFlower for the new letter.
     */
    private void initState() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        layoutParams.width = (int) (ScreenUtils.getScreenSize((Activity) getContext()).x * 0.72);
        layoutParams.height = (int) (ScreenUtils.getScreenSize((Activity) getContext()).y * 0.56);
        layoutParams.topMargin = ScreenUtils.dpToPx(getResources(), -10);

        userSession = new UserManager(getContext());
        flowerApi = new DiscoverManager(getContext());
        settings = AppSettings.getInstance(getContext());

        audioPlayer = null;
        // isOwnLetter selects the 120 s viewing time, and it skips the heart reports and
        // lucky-flower rewards in stopWatchingAndSave.
        isOwnLetter = letter.kid.equals(userSession.getProfile().kid);

        initialDelay = 200;
        downloadTask = null;
        imageHandler = new ImageDownloadHandler();
        videoHandler = new VideoDownloadHandler();
        luckyFlower = 0;
    }

    /**
     * Must run before setLetter, because renderView and updateProgress use these fields without
     * null checks. The disable icon is pushed down by 17% of the screen height, e.g. (int)326.4 =
     * 326 px on a 1920 px screen.
     */
    public void bindViews() {
        disableIcon = (ImageView) findViewById(R.id.img_disable_icon);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) disableIcon
                .getLayoutParams();

        layoutParams.topMargin = (int) (ScreenUtils.getScreenSize((Activity) getContext()).y * 0.17);
        nextButton = (ImageView) findViewById(R.id.img_next);
        userInfoLayout = (RelativeLayout) findViewById(R.id.rl_user_info);
        imageInfoLayout = (RelativeLayout) findViewById(R.id.rl_img_info);
        imageOperatorLayout = (RelativeLayout) findViewById(R.id.rl_img_operator);
        imageContainer = (ImageView) findViewById(R.id.img_container);
        flowerNumText = (TextView) findViewById(R.id.tv_flower_num);
        heartNumText = (TextView) findViewById(R.id.tv_heart_num);
        dislikeButton = (ImageView) findViewById(R.id.img_dislike);
        sendFlowerButton = (ImageView) findViewById(R.id.img_sendflower_1);
        sendFlower10Button = (ImageView) findViewById(R.id.img_sendflower_10);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        avatarImage = (ImageView) findViewById(R.id.cimg_avatar);
        genderIcon = (ImageView) findViewById(R.id.img_gender);
        charmLevelIcon = (ImageView) findViewById(R.id.img_charmleveltypeiv);
        realUserIcon = (ImageView) findViewById(R.id.img_isRealUser);
        downloadContainer = (LinearLayout) findViewById(R.id.ll_download_container);
        imageDetailLayout = (RelativeLayout) findViewById(R.id.rl_img_detail);
        audioIcon = (ImageView) findViewById(R.id.img_audio_icon);
        sourceTypeIcon = (ImageView) findViewById(R.id.img_source_type_icon);
        videoIcon = (ImageView) findViewById(R.id.img_video_icon);
        downloadProgress = (ProgressBar) findViewById(R.id.pb_download_progress);
        distanceContainer = (LinearLayout) findViewById(R.id.letter_user_distance_container);
        distanceLabel = (TextView) findViewById(R.id.letter_user_distance_level_label);
    }

    /**
     * The first call builds the video URL request from the app version, device, user kid and
     * token, the letter owner's id and the private-photo type, and sends its replies to
     * videoHandler. Later calls resume the existing paused task instead of sending a new request,
     * so progress is reset to 0 only for a fresh request.
     */
    private void getVideoUrl2() {
        if (downloadTask == null) {
            ArrayList<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
            UserInfo profile = userSession.getProfile();

            headers.add(new BasicNameValuePair("app_ver", AppUtils.getVersionName(this
                    .getContext())));
            headers.add(new BasicNameValuePair("dv", "Android"));
            headers.add(new BasicNameValuePair("kid", profile.kid));
            headers.add(new BasicNameValuePair("token", profile.token));
            headers.add(new BasicNameValuePair("id", String.valueOf(letter.ownerId)));
            headers.add(new BasicNameValuePair("type", "space_private_photo"));

            downloadTask = new AsyncHttpConnection("https://api.example/api/appsecure/get_single_image.php",
                    headers);
            downloadTask.executeWithCallback(this.videoHandler);
            updateProgress(0);
        } else {
            downloadTask.resume();
        }
    }

    /**
     * Runs once the video file is local. Progress jumps to 100, and a new 10 s countdown ticking
     * every 50 ms (200 ticks) replaces any old one; it is not started here. The card passes itself
     * to showVideo, and the source icon comes from the letter's ImageSource.
     */
    void startWatchingVideo(final String videoPath) {
        int duration;

        updateProgress(100);
        duration = 10000;
        if (watchTimer != null) {
            watchTimer.cancel();
            watchTimer = null;
        }

        watchTimer = new TickTimer(duration, 50, new CountDownListener(this));

        if (changeListener != null) { }

        LogUtils.logDebug(TAG, "startWatchingVideo==openVideo");
        explosionView.showVideo(null, videoPath, this);
        explosionView.showSourceImage(letter.source.getIconResource());
    }

    /**
     * Any failure creating or starting the player is printed and swallowed, so viewing goes on
     * without sound. The player is kept in a field so stopWatchingAndSave can stop it.
     */
    void playAudio(String audio) {
        try {
            audioPlayer = new SpeexPlayer(audio, getContext());
            audioPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the commented status of the given letter, then increments this card's flag and
     * rerenders. With flag 1, a later stop uses the receipt variant and renderView shows the
     * badge.
     */
    public void markAsComment(SquareLetter letter, int type) {
        letter.status = SquareLetter.LetterStatus.SQUARE_LETTER_COMMENT;
        SquareLetterModel.update(letter);
        this.letter.flag++;
        renderView();
    }

    /**
     * Common end of every viewing, reached from both onWatchStopped and onWatchAborted. It stops
     * the timer and the audio, deletes the temporary audio file for letters that are not the
     * special type, and reports hearts for other people's letters. It then marks the letter
     * commented, closes the stage and grants any lucky flowers.
     */
    final void stopWatchingAndSave() {
        int watchedTime, stopDiff, delta;

        LogUtils.logDebug(TAG, "stopWatchingAndSave");

        if (watchTimer != null) {
            watchTimer.cancel();
            watchTimer = null;
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        if (!letter.isSpecialType() && letter.hasAudio && !TextUtils.isEmpty(letter.content)) {
            AppUtils.deleteFile(letter.content);
        }

        // The heart count is the whole seconds in 10300 minus elapsedMs, with 700–999 ms raised to
        // one second. For example, elapsedMs 3300 gives 7000 ms, so 7 hearts; 9500 gives 800,
        // raised to 1000, so 1; 9800 gives 500, so 0.
        watchedTime = 10300;
        delta = elapsedMs;
        stopDiff = watchedTime - delta;

        if (!isOwnLetter) {
            if (stopDiff >= 700 && stopDiff < 1000) {
                stopDiff = 1000;
            }
            // flag is read before markAsComment increments it. At 0 the hearts go through
            // sendHearts, at 1 through the receipt variant, and at any other value nothing is
            // sent.
            if (letter.flag == 0) {
                flowerApi.sendHearts("" + letter.ownerId, stopDiff / 1000,
                        new EmptyRequestCallback());
            } else if (letter.flag == 1) {
                flowerApi.sendHeartsViaReceipt2("" + letter.ownerId, stopDiff / 1000,
                        new EmptyRequestCallback());
            }
        }
        // markAsComment also rerenders, so the card shows its commented state before the stage
        // closes.
        markAsComment(letter, stopDiff / 1000);

        // Only the HEART stage mode closes with an explosion; NONE and every other mode close
        // plainly. For the special type, tempPath is also cleared after closing.
        if (letter.isSpecialType()) {
            LogUtils.logDebug(TAG, "closeVideo");
            if (explosionView.mode == StageStyle.NONE) {
                explosionView.closeVideo(CloseMode.NONE);
            } else if (explosionView.mode == StageStyle.HEART) {
                explosionView.closeVideo(CloseMode.EXPLODE);
            } else {
                explosionView.closeVideo(CloseMode.NONE);
            }
            letter.tempPath = null;
        } else {
            if (explosionView.mode == StageStyle.NONE) {
                explosionView.closeWithSnapshot(CloseMode.NONE);
            } else if (explosionView.mode == StageStyle.HEART) {
                explosionView.closeWithSnapshot(CloseMode.EXPLODE);
            } else {
                explosionView.closeWithSnapshot(CloseMode.NONE);
            }
        }

        // The lucky flowers come from the last fetch reply. Here they are toasted with their count
        // and added to the user's total.
        if (!isOwnLetter && luckyFlower > 0) {
            String toast = this
                    .getContext()
                    .getString(R.string.hall_square_letter_lucky_flower_toast, luckyFlower);

            ToastUtil.show(getContext(), toast);
            userSession.addFlowers(luckyFlower);
            LogUtils.logDebug("FlingCardItemView", "[SquareLetter] got lucky Flower: " + luckyFlower);
        }
    }

    /**
     * Shows the image detail layer and hides the download area that updateProgress made visible; a
     * press cancel calls this to clear the progress display.
     */
    public void showImageDetail() {
        LogUtils.logInfo("llDownContainer", "GONE");
        imageDetailLayout.setVisibility(View.VISIBLE);
        downloadContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the bar to 0 and creates the progress listener and the downloader only if they are
     * missing. It then runs SaveFileRunnable on a new thread, so the transfer stays off the UI
     * thread.
     */
    private void startDownload() {
        updateProgress(0);
        if (emptyCallback == null) {
            emptyCallback = new DownloadProgressListener(this);
        }
        if (heartAnimator == null) {
            heartAnimator = new HttpDownloader();
        }

        new Thread(new SaveFileRunnable(this)).start();
    }

    /**
     * Redraws the card from letter, so it needs bindViews and setLetter first. It can change
     * letter.status: an unread letter with flag 1 becomes commented before the layout is chosen.
     */
    final void renderView() {
        boolean isFemale;

        LogUtils.logInfo(TAG, "rendView==");
        nicknameText.setText(letter.nickname);

        // The real-user icon follows the letter's deleted field.
        if (letter.deleted) {
            realUserIcon.setVisibility(View.VISIBLE);
        } else {
            realUserIcon.setVisibility(View.GONE);
        }

        if (letter.hasAudio) {
            audioIcon.setVisibility(View.VISIBLE);
        } else {
            audioIcon.setVisibility(View.GONE);
        }

        if (letter.source == ImageSource.SOURCE_CAMERA) {
            sourceTypeIcon.setVisibility(View.VISIBLE);
        } else {
            sourceTypeIcon.setVisibility(View.GONE);
        }

        if (letter.isSpecialType()) {
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            videoIcon.setVisibility(View.INVISIBLE);
        }

        // Distance shows only when index is non-zero and position is available, formatted as
        // "<5km" for index 5.
        if (letter.index == 0 || !settings.positionAvailable) {
            distanceContainer.setVisibility(View.INVISIBLE);
        } else {
            distanceContainer.setVisibility(View.VISIBLE);
            distanceLabel.setText(String.format("<%dkm", letter.index));
        }

        charmLevelIcon.setImageResource(ScreenUtils.getCharmIcon(letter.level, letter.age));
        // Gender comes from longText: exactly "0" selects the female icon, and anything else,
        // including null, selects male, since equals is called on the literal.
        isFemale = "0".equals(letter.longText);

        if (isFemale) {
            genderIcon.setImageDrawable(this.getContext().getResources()
                    .getDrawable(R.drawable.general_icon_female));
        } else {
            genderIcon.setImageDrawable(this.getContext().getResources()
                    .getDrawable(R.drawable.general_icon_male));
        }

        ImageLoader
                .getInstance()
                .displayImageWithPlaceholder(getContext(),
                        ScreenUtils.getImageUrl(letter.avatar), avatarImage,
                        R.drawable.general_icon_avatar_default);

        heartNumText.setText(ScreenUtils.formatCount(letter.heartCount));
        flowerNumText.setText(ScreenUtils.formatCount(letter.flowerCount));

        if (letter.status == LetterStatus.SQUARE_LETTER_UNREAD && letter.flag == 1) {
            letter.status = LetterStatus.SQUARE_LETTER_COMMENT;
        }

        // Status picks which layers show. Unread and more-watch show the thumbnail with its info;
        // downloading adds the download bar; commented shows the disabled background, the operator
        // buttons and, for flag 1, the badge. Any other status leaves the current visibilities as
        // they are.
        switch (letter.status) {

        case SQUARE_LETTER_MORE_WATCH:
        case SQUARE_LETTER_UNREAD:
            imageDetailLayout.setVisibility(View.VISIBLE);
            imageOperatorLayout.setVisibility(View.INVISIBLE);
            imageInfoLayout.setVisibility(View.VISIBLE);
            disableIcon.setVisibility(View.INVISIBLE);
            downloadContainer.setVisibility(View.INVISIBLE);
            imageContainer.setImageBitmap(letter.getThumbnail());
            break;

        case SQUARE_LETTER_DOWNLOADING:
            imageDetailLayout.setVisibility(View.INVISIBLE);
            imageOperatorLayout.setVisibility(View.INVISIBLE);
            imageInfoLayout.setVisibility(View.VISIBLE);
            disableIcon.setVisibility(View.INVISIBLE);
            downloadContainer.setVisibility(View.VISIBLE);
            imageContainer.setImageBitmap(letter.getThumbnail());
            break;
        case SQUARE_LETTER_COMMENT:
            imageDetailLayout.setVisibility(View.INVISIBLE);
            imageOperatorLayout.setVisibility(View.VISIBLE);
            imageInfoLayout.setVisibility(View.INVISIBLE);
            LogUtils.logInfo("llDownContainer", "INVISIBLE");
            downloadContainer.setVisibility(View.INVISIBLE);
            disableIcon.setVisibility(View.VISIBLE);
            videoIcon.setVisibility(View.INVISIBLE);

            imageContainer.setImageResource(R.drawable.bg_kachafragment_disable);
            if (letter.flag == 1 && badgeView != null) {
                badgeView.setVisibility(View.VISIBLE);
            }
            break;

        default:
            break;
        }
    }

    /**
     * A null letter is ignored and the card keeps its previous state. Otherwise initState runs
     * before renderView, because rendering reads the settings that initState loads.
     */
    public void setLetter(SquareLetter letter) {
        if (letter != null) {
            this.letter = letter;

            initState();
            renderView();
        }
    }

    /**
     * Should follow bindViews: the touch listener is attached only when imageContainer is already
     * bound, and each button is registered only if it was found. explosionView must be set before
     * any long press, because the viewing paths use it without checks.
     */
    public void bindCallbacks(SwipeCardTouchListener touchListener, LetterStageView explosionView,
            ImageView badgeView) {
        if (imageContainer != null) {
            this.touchListener = touchListener;

            imageContainer.setOnTouchListener(touchListener);
        }

        this.badgeView = badgeView;
        this.explosionView = explosionView;

        if (dislikeButton != null)
            dislikeButton.setOnClickListener(this);

        if (sendFlowerButton != null)
            sendFlowerButton.setOnClickListener(this);

        if (sendFlower10Button != null)
            sendFlower10Button.setOnClickListener(this);

        if (userInfoLayout != null)
            userInfoLayout.setOnClickListener(this);

        if (nextButton != null)
            nextButton.setOnClickListener(this);

        if (this.badgeView != null) {
            this.badgeView.setOnClickListener(this);
        }
    }

    /**
     * Result callback that ignores both success and error, used for the heart reports whose
     * outcome the card does not act on.
     */
    public class EmptyRequestCallback implements ResultCallback {
        @Override
        public void onSuccess(Object object) {
        }

        @Override
        public void onError(String error) {
        }
    }

    /**
     * The user's own letter opens their own space; any other letter opens the sender's space with
     * a FriendInfo holding only kid and nickname.
     */
    private void openUserProfile() {
        if (letter.kid.equals(userSession.getProfile().kid)) {
            IntentLauncher.openMySpace((Activity) getContext());
        } else {
            FriendInfo friend = new FriendInfo();

            friend.kid = letter.kid;
            friend.nickname = letter.nickname;

            IntentLauncher.openFriendSpace((Activity) getContext(), friend);
        }
    }

    private void showBuyFlowerDialog() {
        if (this.userSession.getProfile().flowerCount < 30) { // 如果花花数量少于30，则提示不足
            ToastUtil.show(this.getContext(), "您当前的花花不足");
            return;
        }

        // Each call builds a new dialog; what its buttons do is left to MoreWatchDialogListener,
        // which is attached after show.
        choiceDialog = new DialogCustomChoise(this.getContext());
        choiceDialog.setTitle("友情提示");
        choiceDialog.setLeftButtonText("确定");
        choiceDialog.setRightButtonText("取消");
        choiceDialog.setContent("送30朵花花给你再来一次咔嚓TA的机会！只有一次哦！（其中20朵是送给TA的）");
        choiceDialog.show();
        choiceDialog.setListener(new MoreWatchDialogListener(this));
    }

    private void onClickSendFlower(View v) {
        sendFlower(1);
    }

    private void onClickSendFlower10(View v) {
        sendFlower(10);
    }

    /**
     * A selected dislike button does nothing. Otherwise a bad receipt goes to the owner with no
     * callback, and the card is reset through the touch listener.
     */
    private void onClickDisapprove(View v) {
        if (!v.isSelected()) {
            flowerApi.sendBadReceipt("" + letter.ownerId, null);

            if (touchListener != null)
                touchListener.resetPosition();
        }
    }

    /**
     * Only resets the card's swipe position through the touch listener.
     */
    private void onNextClick(View v) {
        if (touchListener != null)
            touchListener.resetPosition();
    }

    /**
     * Sends the given number of flowers to the letter owner; GiftToastCallback is given that same
     * number for its reply.
     */
    private void sendFlower(int number) {
        LogUtils.logInfo(TAG, "sendFlower==" + number);
        flowerApi.sendFlowers("" + letter.ownerId, number, new GiftToastCallback(this,
                number));
    }

    /**
     * Besides hiding the badge, this deletes whatever file tempPath names.
     */
    public void hideBadge() {
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }

        AppUtils.deleteFile(letter.tempPath);
    }

    /**
     * Entry point for holding the card. It is ignored while a press is active or once the letter
     * is commented. Special-type letters move across presses from fetching the video URL into
     * localPath, to downloading into tempPath, to playing. Other letters play at once from a
     * cached summary; otherwise they start the image request or resume the paused one.
     */
    public void onLongPress() {
        String summary;
        ArrayList<BasicNameValuePair> headers;
        UserInfo profile;

        if (pressing || letter.status == LetterStatus.SQUARE_LETTER_COMMENT) {
            return;
        }

        pressing = true;

        LogUtils.logInfo(TAG, "onImageLongPress");

        if (this.letter.isSpecialType()) {
            if (TextUtils.isEmpty(letter.localPath)) {
                getVideoUrl2();
            } else if (TextUtils.isEmpty(letter.tempPath)) {
                startDownload();
            } else {
                startWatchingVideo(letter.tempPath);
            }
        } else {
            summary = this.letter.summary;

            if (summary != null && !summary.equals("")) {
                LogUtils.logDebug(TAG, "start watching directly");

                startPlaying(summary, letter.tag);
            } else if (downloadTask == null) {
                headers = new ArrayList<BasicNameValuePair>();
                profile = userSession.getProfile();

                headers.add(new BasicNameValuePair("kid", profile.kid));
                headers.add(new BasicNameValuePair("token", profile.token));
                headers.add(new BasicNameValuePair("id", String.valueOf(letter.ownerId)));

                downloadTask = new AsyncHttpConnection(
                        "https://api.example/api/appsecure/get_single_image.php", headers);
                downloadTask.executeWithCallback(this.imageHandler);
                updateProgress(0);
            } else {
                downloadTask.resume();
            }
        }
    }

    /**
     * Shows the decoded base64 image on the stage and starts a countdown of 10.3 s, or 120 s for
     * the user's own letter, ticking every 50 ms (206 or 2400 ticks).
     */
    private void startPlaying(final String summary, String path) {
        int watchTime;
        final boolean hasAudio;

        updateProgress(100);

        watchTime = this.isOwnLetter ? 120000 : 10300;

        if (watchTimer != null) {
            watchTimer.cancel();
            watchTimer = null;
        }

        watchTimer = new TickTimer(watchTime, 50,
                new SquareLetterCountDown(this, watchTime));

        if (changeListener != null) {
        }

        explosionView.showImage(BitmapUtils.decodeBase64Bitmap(summary));
        explosionView.showSourceImage(letter.source.getIconResource());

        // Image letters start the countdown at once. Video letters wait for resumeWatching, so the
        // countdown does not run while the video is loading.
        watchTimer.start();

        // Audio plays only when the letter has audio and a path was given. It is posted to this
        // view's queue, so it starts after the current UI work finishes.
        hasAudio = this.letter.hasAudio && !TextUtils.isEmpty(path);
        if (hasAudio) {
            post(new LocalizedTextRunnable(this, path));
        }
    }

    /**
     * Makes the download area and bar visible on every call, so a caller that wants them hidden
     * must call showImageDetail afterwards.
     */
    void updateProgress(final int progress) {
        LogUtils.logInfo("llDownContainer", "VISIBLE");
        downloadContainer.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(progress);

    }

    /**
     * Ends a press. It hides the progress and clears pressing, so late replies are dropped. It
     * pauses the request rather than discarding it, so the next long press can resume it, and it
     * cancels the file downloader.
     */
    public void onLongPressCancel() {
        LogUtils.logInfo(TAG, "onImageLongPressCancel==");
        showImageDetail();

        pressing = false;
        // 中止网络
        if (downloadTask != null) {
            downloadTask.pause();
        }

        if (heartAnimator != null) {
            heartAnimator.cancel();
        }
    }

    /**
     * The draw filter turns on anti-aliasing and bitmap filtering for every paint on this canvas;
     * dispatchDraw below does the same for the children.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        super.dispatchDraw(canvas);
    }

    /**
     * A normal end and an abort share one path, so an aborted viewing still reports hearts and is
     * marked commented.
     */
    @Override
    public void onWatchStopped() {
        stopWatchingAndSave();
    }

    @Override
    public void onWatchAborted() {
        stopWatchingAndSave();
    }

    /**
     * Routes clicks by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        case R.id.img_more_watch:
            showBuyFlowerDialog();
            break;

        case R.id.img_sendflower_1:
            onClickSendFlower(view);
            break;

        case R.id.img_sendflower_10:
            onClickSendFlower10(view);
            break;

        case R.id.img_dislike:
            onClickDisapprove(view);
            break;

        case R.id.rl_user_info:
            openUserProfile();
            break;

        case R.id.img_next:
            onNextClick(view);
            break;
        }
    }

    /**
     * Starts the countdown that startWatchingVideo built; does nothing if there is no timer.
     */
    @Override
    public void resumeWatching() {
        if (watchTimer != null) {
            watchTimer.start();
        }
    }

    /**
     * Handles replies to the video URL request. The casts show the first message carrying an
     * Integer status code and the fourth carrying the response body as a String.
     */
    private class VideoDownloadHandler extends MessageHandler {

        @Override
        public void handleMessage(Message message) {
            // Replies that arrive after the press ended are logged and dropped, so a released card
            // never starts a download.
            if (!pressing) {
                LogUtils.logDebug(TAG, "[downImageReceiveMsg] hit safety check!");
            } else {
                super.handleMessage(message);
            }
        }

        @Override
        public void onFirstMessage(Message msg) {
            int code = (Integer) msg.obj;
            if (code == 403) {
                LogUtils.logDebug(TAG, "auth forbidden");
            }
        }

        @Override
        public void onFourthMessage(Message msg) {
            String retString = (String) msg.obj;

            String videoUrl;

            LogUtils.logDebug(TAG, "retString==" + retString);

            if (TextUtils.isEmpty(retString)) {
                ToastUtil.show(getContext(), "下载视频出错");
            } else {
                try {
                    JSONObject ret = new JSONObject(retString);

                    ret.optString("imagePath");
                    videoUrl = ret.optString("videoPath");

                    // Stored for stopWatchingAndSave, which grants it once the viewing ends.
                    luckyFlower = ret.optInt("luck_flower");

                    LogUtils.logDebug("caka==video", "getVideoUrl==videoUrl==" + videoUrl);

                    // An empty videoPath leaves localPath unset, so the next long press asks for
                    // the URL again. The download starts only if the user is still holding the
                    // card.
                    if (!TextUtils.isEmpty(videoUrl)) {
                        letter.localPath = videoUrl;

                        if (pressing) {
                            startDownload();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logDebug(TAG, "exception: " + retString);
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onThirdMessage(Message msg) {
        }

        @Override
        public void onSecondMessage(Message msg) {
        }
    }

    /**
     * Handles replies to the image request: a status code, the headers carrying the size, the byte
     * progress and the final JSON body. All of them are dropped unless the card is still pressed.
     */
    private class ImageDownloadHandler extends MessageHandler {

        @Override
        public void handleMessage(Message message) {
            if (pressing) {
                super.handleMessage(message);
            }
        }

        @Override
        public void onFirstMessage(Message msg) {
            int code = (Integer) msg.obj;
            if (code == 403) {

            }
        }

        @Override
        public void onFourthMessage(Message msg) {
            String retString = (String) msg.obj;
            LogUtils.logDebug(TAG, "retString==" + retString);

            if (TextUtils.isEmpty(retString)) {
                Toast.makeText(getContext(), "下载图片失败", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject ret = new JSONObject(retString);
                    String summary, audioUrl;

                    summary = ret.optString("img");
                    audioUrl = ret.optString("audio");
                    
                    luckyFlower = ret.optInt("luck_flower");

                    // Caching the summary lets a later press play at once without a new request.
                    // The audio URL is kept in tag only for letters with audio.
                    letter.summary = summary;

                    if (letter.hasAudio && !TextUtils.isEmpty(audioUrl)) {
                        letter.tag = audioUrl;
                    }

                    if (isOwnLetter) {

                    }

                    // Passes audioUrl even when it is empty, in which case startPlaying skips the
                    // audio.
                    startPlaying(summary, audioUrl);
                } catch (Exception e) {
                    LogUtils.logDebug(TAG, "exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onThirdMessage(Message msg) {
            // Percentage of bytes received over imageLength, e.g. 512 of 2048 bytes gives 25.
            int update = (int) ((Integer) msg.obj / (imageLength + 0.0) * 100.0);
            LogUtils.logInfo(TAG, "messageOnReceiving==" + update);
            updateProgress(update);
        }

        @Override
        public void onSecondMessage(Message msg) {
            // The header is read only while imageLength is still 0, so the first size found is
            // kept. A non-numeric Image-Length value makes parseInt throw NumberFormatException.
            if (imageLength == 0) {
                updateProgress(0);

                Header[] headers = (Header[]) msg.obj;

                for (int i = 0, len = headers.length; i < len; ++i) {
                    Header header = headers[i];

                    if (header.getName().equals("Image-Length")) {
                        imageLength = Integer.parseInt(header
                                .getValue());
                    }
                }
            }
        }
    }
}
