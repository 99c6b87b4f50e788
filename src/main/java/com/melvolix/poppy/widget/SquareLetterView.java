/*
 * Shows one photo letter as a tile inside this RelativeLayout, and reveals it on a shared
 * LetterStageView while the user long-presses it. A constructor picks one AbstractLetterView
 * subclass from the SpaceType. That subclass inflates its layout into this view and renders the
 * letter's counts, icons and status, attaching TouchListener only to unread letters. A long press
 * either requests the image, whose handler calls startWatching, or requests a video URL and then
 * downloads the video; lifting or cancelling the press pauses or cancels the request. stopWatching
 * ends a viewing, and bindLetter or resetState must run before any touch, since it creates the
 * touch listener and the response handlers.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ImageLoader;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.AsyncHttpConnection;
import com.melvolix.poppy.lib.HttpDownloader;
import com.melvolix.poppy.lib.ImageSource;
import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.LongPressTouchListener;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.TickTimer;
import com.melvolix.poppy.lib.ToastUtil;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.DiscoverManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.model.SquareLetterModel;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.speex.audio.SpeexPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 广场信件视图
 */
public class SquareLetterView extends RelativeLayout {
	static String TAG = "SquareLetter";
	Context context;
	private UserManager userManager;
	private DialogHelper userDataStore;
	private DiscoverManager watchRecorder;

	/**
	 * Set by both constructors; the renderer views keep their own spaceType field, and that field
	 * is the one stopWatching reads.
	 */
	SpaceType spaceType = null;

	/**
	 * Receives watch start and end callbacks; the initialize methods install a default listener
	 * and setOnSquareLetterChangeListener replaces it.
	 */
	SquareLetterChangeListener listener;
	/**
	 * The stage that displays the revealed image or video; its mode picks the close animation in
	 * stopWatching.
	 */
	LetterStageView reactionBar;

	/**
	 * The per-space renderer chosen by the constructor; every render, progress and tap call goes
	 * through it.
	 */
	AbstractLetterView spaceView;

	private int longPressTimeout;
	private boolean isLoaded;
	/**
	 * True when the letter's kid equals the signed-in profile's kid; it lengthens the viewing time
	 * and skips heart reporting and the lucky-flower reward.
	 */
	private boolean isOwnSpace;
	/**
	 * Static, so the flag is shared by every SquareLetterView instance; onLongPress sets it, while
	 * release, cancel and stopWatching clear it, and VideoUrlHandler starts the video download
	 * only while it is set.
	 */
	static boolean longPressActive = false;
	private LetterStage letterStateHelper;

	private SpeexPlayer audioPlayer;
	SquareLetter letter;
	public UserManager userSession;

	/**
	 * The countdown for the current viewing; each start path cancels the previous one before
	 * building a new one, so at most one is kept per view.
	 */
	TickTimer countDownTimer;
	LongPressTouchListener touchListener;

	/**
	 * Recreated for each letter in resetState; they receive the replies of the image request and
	 * the video URL request respectively.
	 */
	private MessageHandler imageHandler;
	private MessageHandler videoHandler;

	/**
	 * Set to 10000 when an unread letter renders; stopWatching derives the watched time as 10300
	 * minus this value.
	 */
	int watchedMillis;
	/**
	 * Total byte count taken from the Image-Length response header; it is read only while still
	 * zero and is the divisor for the download percentage.
	 */
	private int imageLength;

	/**
	 * Lucky flowers granted by the last image or video reply; reset to zero per letter and paid
	 * out in stopWatching when positive and not in the user's own space.
	 */
	int luckFlowerCount;
	Handler mainHandler = new Handler();

	/**
	 * Shared by the image request and the video URL request; resetState clears it, so the first
	 * long press on a new letter creates a request, while later presses resume the paused one.
	 */
	private AsyncHttpConnection videoRequest;

	/**
	 * Created lazily by downloadVideoAsync and reused; touch release and cancel both cancel it.
	 */
	HttpDownloader downloader = null;
	HttpDownloader.DownloadListener downloadListener = null;

	/**
	 * Callbacks for the current viewing; AbstractLetterView implements them, and both stop
	 * variants end in stopWatching.
	 */
	public interface BaseLetterView {
		void onWatchStopped();

		void onWatchAborted();

		void resumeWatching();
	}

	/**
	 * Selects the renderer: HALL and FRESH_IMAGE use HallView, MY_SPACE uses MySpaceView, and
	 * every other value, FRIEND_SPACE and CHAT included, uses FriendSpaceView.
	 */
	public enum SpaceType {
		HALL, MY_SPACE, FRIEND_SPACE, FRESH_IMAGE, CHAT
	}

	/**
	 * Notified when a viewing starts in startWatching or showImage, and when it ends in
	 * stopWatching.
	 */
	public interface SquareLetterChangeListener {
		void onWatchStart(SquareLetterView view);

		void onWatchUpdate(SquareLetterView view);

		void onWatchEnd(SquareLetterView view);
	}

	/**
	 * Discards both outcomes; stopWatching uses it when reporting hearts, where no result is
	 * needed.
	 */
	public class EmptyCallback implements ResultCallback {
		@Override
		public void onSuccess(Object object) {
		}

		@Override
		public void onError(String message) {
		}
	}

	/**
	 * Overrides the default listener set during construction; passing null turns off start and end
	 * notifications, because both call sites check for null.
	 */
	public void setOnSquareLetterChangeListener(SquareLetterChangeListener l) {
		listener = l;
	}

	/**
	 * 构造一个信件封面
	 * 
	 * @param context
	 *            上下文
	 * @param stageView
	 *            展示信件的舞台
	 * @param helper
	 *            信件状态
	 * @param spaceType
	 *            空间类型
	 */
	public SquareLetterView(Context context, LetterStageView stageView,
			LetterStage helper, SpaceType spaceType) {
		super(context);

		// This variant records the LetterStage helper and installs a SilentDownListener as the
		// default listener.
		initialize(context, stageView, helper);

		this.spaceType = spaceType;

		// bindViews must follow creation, because it inflates the chosen layout into this view and
		// looks up the children that render uses.
		if (spaceType == SpaceType.HALL
				|| spaceType == SpaceType.FRESH_IMAGE) {
			spaceView = new HallView(context, spaceType);
			spaceView.bindViews();
		} else if (spaceType == SpaceType.MY_SPACE) {
			spaceView = new MySpaceView(context);
			spaceView.bindViews();
		} else {
			spaceView = new FriendSpaceView(context);
			spaceView.bindViews();
		}
	}

	/**
	 * Same as the other constructor but without a LetterStage; the default listener here is a
	 * DownloadStateListener and letterStateHelper stays null.
	 */
	public SquareLetterView(Context context, LetterStageView stageView,
			SpaceType spaceType) {
		super(context);

		initialize(context, stageView);

		this.spaceType = spaceType;

		if (spaceType == SpaceType.HALL
				|| spaceType == SpaceType.FRESH_IMAGE) {
			spaceView = new HallView(context, spaceType);
			spaceView.bindViews();
		} else if (spaceType == SpaceType.MY_SPACE) {
			spaceView = new MySpaceView(context);
			spaceView.bindViews();
		} else {
			spaceView = new FriendSpaceView(context);
			spaceView.bindViews();
		}
	}

	/**
	 * Shared setup: keeps the context, builds the user, dialog and discover managers, and stores
	 * the stage; the two overloads differ only in the default listener and the helper.
	 */
	private void initialize(Context context, LetterStageView stageView) {
		listener = new DownloadStateListener(this);

		this.context = context;
		userManager = new UserManager(context);
		userDataStore = new DialogHelper(context);
		watchRecorder = new DiscoverManager(context);
		reactionBar = stageView;
	}

	private void initialize(Context context, LetterStageView stageView,
			LetterStage helper) {
		listener = new SilentDownListener(this);

		this.context = context;
		userManager = new UserManager(context);
		userDataStore = new DialogHelper(context);
		watchRecorder = new DiscoverManager(context);
		reactionBar = stageView;
		letterStateHelper = helper;
	}

	public SquareLetter getSletter() {
		return letter;
	}

	/**
	 * Resets per-letter state and then renders, so a reused view can be bound to a new letter.
	 */
	public void bindLetter(SquareLetter letter, SpaceType spaceType) {
		resetState(letter, spaceType);
		renderLetter();
	}

	/**
	 * Clears everything tied to the previous letter: audio player, request, handlers, flower
	 * reward and loaded flag. letter.kid must be non-null because equals is called on it.
	 */
	public void resetState(SquareLetter letter, SpaceType spaceType) {
		this.letter = letter;

		audioPlayer = null;
		isOwnSpace = letter.kid.equals(userManager.getProfile().kid);
		longPressTimeout = 200;
		videoRequest = null;
		imageHandler = new ImageHandler();
		videoHandler = new VideoUrlHandler();
		luckFlowerCount = 0;
		isLoaded = false;

		// A new TouchListener with the 200 ms long-press threshold; render attaches it to the
		// image only for unread letters, so this must run before render.
		touchListener = new TouchListener(longPressTimeout);
	}

	public void renderLetter() {
		spaceView.render(letter);
	}

	/**
	 * Renderer for the user's own space: adds an expiry label or a status label, and a tap opens
	 * an ImageDetailDialog on this letter.
	 */
	class MySpaceView extends AbstractLetterView {
		public TextView expireLabel;
		public TextView prisonLabel;
		public View expireView;
		private View maskView;

		public MySpaceView(Context context) {
			super(context);
			// Inside this inner class the name resolves to the inherited AbstractLetterView field,
			// not the outer one; stopWatching reads it for analytics.
			spaceType = SpaceType.MY_SPACE;
		}

		@Override
		public void bindViews() {

			// rootView must be assigned before super.bindViews, which looks up the shared children
			// inside it.
			rootView = LayoutInflater.from(context).inflate(
					R.layout.widget_square_letter_my_space, SquareLetterView.this);

			super.bindViews();

			expireLabel = (TextView) rootView
					.findViewById(R.id.letter_expire_label);
			expireView = rootView.findViewById(R.id.letter_expire_view);
			prisonLabel = (TextView) rootView
					.findViewById(R.id.letter_prison_label);

			maskView = rootView.findViewById(R.id.letter_image_mask);
			maskView.setOnClickListener(new ButtonClickListener(this));
		}

		@Override
		public void onTap() {
			super.onTap();
			ImageDetailDialog imageDetailDialog = new ImageDetailDialog(
					context, SquareLetterView.this);
			imageDetailDialog.show();
			com.umeng.a.f.a(context, "V4_My_Space_Picture_Info");
		}

		@Override
		public void render(SquareLetter letter) {
			super.render(letter);
			LogUtils.logDebug(TAG, "render:" + letter.nickname);

			// 启动时默认隐藏
			attrContainer.setVisibility(View.GONE);
			downloadContainer.setVisibility(View.GONE);
			maskView.setVisibility(View.GONE);

			if (letter.isSpecialType()) {
				videoIcon.setVisibility(VISIBLE);
			} else {
				videoIcon.setVisibility(GONE);
			}

			// Visible letters show the status label; hidden ones show how long is left before the
			// date held in the letter's extra field.
			if (letter.visible) {
				expireView.setVisibility(GONE);
				prisonLabel.setVisibility(VISIBLE);
			} else {
				expireView.setVisibility(VISIBLE);
				prisonLabel.setVisibility(GONE);

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					// Reads the outer letter field, which matches the parameter when called
					// through renderLetter; a parse failure only prints the stack trace and leaves
					// the label text as it was.
					Date endDate = sdf.parse(SquareLetterView.this.letter.extra);
					Date today = new Date();
					if (today.after(endDate)) {
						expireLabel.setText("已过期");
						expireLabel.setTextColor(Color.RED);
					} else {
						// Whole days remaining, rounded down and then plus one: with 36 hours
						// left, 129600000 / 86400000 = 1, shown as 2 days; fewer than 5 days is
						// shown in red.
						int left = (int) ((endDate.getTime() - today.getTime())
								/ (1000 * 60 * 60 * 24) + 1);
						expireLabel.setText("剩余" + left + "天");
						if (left < 5) {
							expireLabel.setTextColor(Color.RED);
						} else {
							expireLabel.setTextColor(Color.WHITE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Only the unread state attaches the touch listener and loads the private photo;
			// overdue and deleted states detach it and show the disabled image, so those letters
			// cannot be opened.
			switch (letter.status) {
			case SQUARE_LETTER_UNREAD:
				// 未读
				attrContainer.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayPrivatePhoto(context, "" + letter.ownerId,
						letterImage, new PhotoLoadCallback(this));

				// 重置状态
				watchedMillis = 10000;
				countDownTimer = null;
				downloadProgress.setProgress(0);

				letterImage.setOnTouchListener(null);
				letterImage.setOnTouchListener(touchListener);
				disableIcon.setVisibility(View.GONE);
				break;
			case SQUARE_LETTER_DOWNLOADING:
				disableIcon.setVisibility(View.GONE);
				break;
			case SQUARE_LETTER_COMMENT:
				disableIcon.setVisibility(View.GONE);
				break;
			case SQUARE_LETTER_OVERDUE:
				// 已过期
				attrContainer.setVisibility(View.VISIBLE);

				letterImage.setOnTouchListener(null);

				letterImage.setImageResource(R.drawable.img_space_disable);
				disableIcon.setVisibility(View.GONE);
				break;
			case SQUARE_LETTER_DELETED:
				// 已删除

				letterImage.setOnTouchListener(null);

				letterImage.setImageResource(R.drawable.img_space_disable);
				disableIcon.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

		@Override
		public void renderWithFlag(SquareLetter letter, int flag) {
			render(letter);
		}
	}

	/**
	 * Renderer for another user's space; once viewed, the letter is marked as commented and shown
	 * disabled.
	 */
	class FriendSpaceView extends AbstractLetterView {
		public View mask;

		public FriendSpaceView(Context context) {
			super(context);
			spaceType = SpaceType.FRIEND_SPACE;
		}

		@Override
		public void bindViews() {

			rootView = LayoutInflater.from(context).inflate(
					R.layout.widget_square_letter_friend_space, SquareLetterView.this);

			super.bindViews();

			mask = rootView.findViewById(R.id.letter_image_mask);
		}

		@Override
		public void render(SquareLetter letter) {
			super.render(letter);
			LogUtils.logDebug(TAG, "render:" + letter.nickname);
			// 启动时默认隐藏
			attrContainer.setVisibility(View.GONE);
			downloadContainer.setVisibility(View.GONE);

			mask.setVisibility(View.GONE);

			if (letter.isSpecialType()) {
				videoIcon.setVisibility(VISIBLE);
			} else {
				videoIcon.setVisibility(GONE);
			}

			switch (letter.status) {
			case SQUARE_LETTER_UNREAD:
				// 未读
				attrContainer.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayPrivatePhoto(context, "" + letter.ownerId,
						letterImage, new ThumbnailLoadCallback(this));

				// 重置状态
				watchedMillis = 10000;
				countDownTimer = null;
				downloadProgress.setProgress(0);

				letterImage.setOnTouchListener(null);
				letterImage.setOnTouchListener(touchListener);
				disableIcon.setVisibility(View.GONE);
				break;
			case SQUARE_LETTER_DOWNLOADING:
				disableIcon.setVisibility(View.GONE);
				break;
			case SQUARE_LETTER_COMMENT:
			// Read and overdue letters share one branch: the counters stay, the audio and source
			// icons are hidden, and the disabled image replaces the photo.
			case SQUARE_LETTER_OVERDUE:
				// 已读或已过期
				attrContainer.setVisibility(View.VISIBLE);
				audioIcon.setVisibility(View.GONE);
				sourceTypeIcon.setVisibility(View.GONE);

				letterImage.setOnTouchListener(null);
				disableIcon.setVisibility(View.GONE);

				letterImage.setImageResource(R.drawable.img_space_disable);
				break;
			case SQUARE_LETTER_DELETED:
				// 已删除
				letterImage.setOnTouchListener(null);
				disableIcon.setVisibility(View.GONE);

				letterImage.setImageResource(R.drawable.img_space_disable);
				break;
			default:
				break;
			}
		}

		@Override
		public void renderWithFlag(SquareLetter letter, int flag) {
			// Changes the status in memory before re-rendering, so the viewed letter falls into
			// the disabled branch; the flag is not used.
			letter.status = SquareLetter.LetterStatus.SQUARE_LETTER_COMMENT;
			render(letter);
		}
	}

	/**
	 * Renderer for the hall and fresh-image lists: adds the nickname, charm icon, distance and an
	 * avatar area that opens the poster's space.
	 */
	class HallView extends AbstractLetterView {
		public ImageView realmeImage;
		public TextView distanceLabel;
		public TextView nicknameLabel;
		public View distanceContainer;
		public View userInfoContainer;
		public ImageView avatarImage;
		public ImageView charmImage;

		private AppSettings settings;

		public HallView(Context context, SpaceType spaceType) {
			super(context);
			this.spaceType = spaceType;
			settings = AppSettings.getInstance(context);
			// Fills the outer userSession, which EnterSpaceClickListener reads to tell the user's
			// own letters from others.
			UserManager token = new UserManager(context);
			userSession = token;
		}

		@Override
		public void bindViews() {

			rootView = LayoutInflater.from(context).inflate(
					R.layout.widget_square_letter_hall, SquareLetterView.this);

			super.bindViews();

			userInfoContainer = rootView
					.findViewById(R.id.letter_userinfo_container);
			realmeImage = (ImageView) rootView
					.findViewById(R.id.letter_realme_image);
			nicknameLabel = (TextView) rootView
					.findViewById(R.id.letter_user_nickname_label);
			charmImage = (ImageView) rootView
					.findViewById(R.id.letter_charm_image);
			distanceLabel = (TextView) rootView
					.findViewById(R.id.letter_user_distance_level_label);
			distanceContainer = rootView
					.findViewById(R.id.letter_user_distance_container);
			avatarImage = (ImageView) rootView
					.findViewById(R.id.letter_user_avatar_image);

			// The click target stays hidden until the letter has been read.
			userInfoContainer.setOnClickListener(new EnterSpaceClickListener());
		}

		@Override
		public void render(SquareLetter letter) {
			super.render(letter);
			LogUtils.logDebug(TAG, "render:" + letter.nickname);

			nicknameLabel.setText(letter.nickname);

			if (letter.deleted) {
				realmeImage.setVisibility(View.VISIBLE);
			} else {
				realmeImage.setVisibility(View.GONE);
			}

			// 魅力
			charmImage.setImageResource(ScreenUtils.getCharmIcon(
					letter.level, letter.age));

			// 显示距离
			if (letter.index != 0 && settings.positionAvailable) {
				// Shown only when the letter's index is non-zero and location is available; an
				// index of 3 renders as "<3km".
				distanceContainer.setVisibility(View.VISIBLE);
				distanceLabel
						.setText(String.format("<%dkm", letter.index));
			} else {
				distanceContainer.setVisibility(View.GONE);
			}

			userInfoContainer.setVisibility(View.GONE);

			// 启动时默认隐藏
			attrContainer.setVisibility(View.GONE);
			downloadContainer.setVisibility(View.GONE);

			if (letter.isSpecialType()) {
				videoIcon.setVisibility(VISIBLE);
			} else {
				videoIcon.setVisibility(GONE);
			}
			switch (letter.status) {
			case SQUARE_LETTER_UNREAD:
				// 未读
				attrContainer.setVisibility(View.VISIBLE);
				// 重置状态
				watchedMillis = 10000;
				countDownTimer = null;
				downloadProgress.setProgress(0);

				letterImage.setOnTouchListener(touchListener);
				// The hall uses the thumbnail already held by the letter, while the fresh-image
				// list loads the private photo by owner id.
				if (spaceType == SpaceType.HALL) {
					letterImage.setImageBitmap(SquareLetterView.this.letter.getThumbnail());
				} else {
					ImageLoader.getInstance().displayPrivatePhoto(context, "" + letter.ownerId,
							letterImage, new AvatarLoadCallback(this));
				}

				disableIcon.setVisibility(View.GONE);
				break;
			case SQUARE_LETTER_DOWNLOADING:
				disableIcon.setVisibility(View.GONE);
				break;
			// After reading, the poster's avatar and the space link appear, and the image no
			// longer responds to touch.
			case SQUARE_LETTER_COMMENT:
				// 已读
				userInfoContainer.setVisibility(View.VISIBLE);
				letterImage.setOnTouchListener(null);
				disableIcon.setVisibility(View.GONE);

				ImageLoader.getInstance().displayImageWithPlaceholder(
								context,
								ScreenUtils.getImageUrl(SquareLetterView.this.letter.avatar),
								avatarImage, R.drawable.general_icon_avatar_default);
				if (spaceType == SpaceType.HALL) {
				}
				break;
			case SQUARE_LETTER_OVERDUE:
				letterImage.setOnTouchListener(null);
				letterImage.setImageResource(R.drawable.img_space_disable);
				disableIcon.setVisibility(View.GONE);
				break;
			case SQUARE_LETTER_DELETED:
				letterImage.setOnTouchListener(null);
				letterImage.setImageResource(R.drawable.img_space_disable);
				disableIcon.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

		@Override
		public void renderWithFlag(SquareLetter letter, int flag) {
			// Marks the letter read and persists it through SquareLetterModel before re-rendering;
			// the flag is not used.
			letter.status = SquareLetter.LetterStatus.SQUARE_LETTER_COMMENT;
			SquareLetterModel.update(letter);
			render(letter);
		}

	}

	/**
	 * Shared part of the three renderers: looks up the common children, draws the heart and flower
	 * counts and the audio and camera icons, and switches between the counters and the download
	 * bar.
	 */
	abstract class AbstractLetterView implements SquareLetterView.BaseLetterView {
		public SpaceType spaceType;
		public View rootView;

		public ImageView letterImage;
		public ImageView disableIcon;
		public ImageView audioIcon;
		public TextView heartCount;
		public TextView flowerCount;
		public ImageView sourceTypeIcon;
		public View attrContainer;
		public ViewGroup downloadContainer;
		public ProgressBar downloadProgress;
		public ImageView videoIcon;
		private Context viewContext;

		public AbstractLetterView(Context viewContext) {
			this.viewContext = viewContext;
		}

		public void onTap() {

		}

		/**
		 * Called by each subclass after it has set rootView to its inflated layout.
		 */
		public void bindViews() {
			disableIcon = (ImageView) rootView
					.findViewById(R.id.letter_disable_icon);
			videoIcon = (ImageView) rootView
					.findViewById(R.id.letter_video_icon);
			letterImage = (ImageView) rootView.findViewById(R.id.letter_image);
			audioIcon = (ImageView) rootView
					.findViewById(R.id.letter_audio_image);
			heartCount = (TextView) rootView
					.findViewById(R.id.letter_attr_heart_count);
			flowerCount = (TextView) rootView
					.findViewById(R.id.letter_attr_flower_count);
			sourceTypeIcon = (ImageView) rootView
					.findViewById(R.id.letter_source_type_image);
			attrContainer = rootView.findViewById(R.id.letter_attr_container);
			downloadContainer = (ViewGroup) rootView
					.findViewById(R.id.letter_download_container);
			downloadProgress = (ProgressBar) rootView
					.findViewById(R.id.letter_download_progress);
		}

		/**
		 * The camera icon appears only when the letter's source is SOURCE_CAMERA; counts are
		 * formatted through ScreenUtils.formatCount.
		 */
		public void render(SquareLetter letter) {
			heartCount.setText(ScreenUtils
					.formatCount(letter.heartCount));
			flowerCount.setText(ScreenUtils
					.formatCount(letter.flowerCount));
			if (letter.hasAudio) {
				audioIcon.setVisibility(VISIBLE);
			} else {
				audioIcon.setVisibility(GONE);
			}
			if (letter.source == ImageSource.SOURCE_CAMERA) {
				sourceTypeIcon.setVisibility(VISIBLE);
			} else {
				sourceTypeIcon.setVisibility(GONE);
			}
		}

		/**
		 * The progress bar replaces the counters while a request runs; hideDownloadProgress swaps
		 * them back.
		 */
		public void showDownloadProgress(int progress) {
			attrContainer.setVisibility(View.GONE);
			downloadContainer.setVisibility(View.VISIBLE);
			downloadProgress.setProgress(progress);
		}

		public void hideDownloadProgress() {
			downloadContainer.setVisibility(View.GONE);
			attrContainer.setVisibility(View.VISIBLE);
		}

		/**
		 * 渲染时传入flag标记参数
		 * 
		 * @param letter
		 * @param flag
		 */
		public abstract void renderWithFlag(SquareLetter letter, int flag);

		@Override
		public void onWatchStopped() {
			stopWatching();
		}

		@Override
		public void onWatchAborted() {
			stopWatching();
		}

		/**
		 * Starts the countdown that showImage built but left stopped; does nothing when no timer
		 * exists.
		 */
		@Override
		public void resumeWatching() {
			if (countDownTimer != null) {
				countDownTimer.start();
			}
		}
	}

	/**
	 * Opens the user's own space when the letter's kid matches the session profile, and otherwise
	 * the poster's space, using a FriendInfo built from the letter's kid and nickname; the context
	 * must be an Activity.
	 */
	private class EnterSpaceClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			LogUtils.logDebug(TAG, "enter space");
			if (letter.kid.equals(userSession.getProfile().kid)) {
				IntentLauncher.openMySpace((Activity) context);
			} else {
				FriendInfo friendInfo = new FriendInfo();
				friendInfo.kid = (letter.kid);
				friendInfo.nickname = (letter.nickname);
				IntentLauncher.openFriendSpace((Activity) context,
						friendInfo);
				com.umeng.a.f.a(context, "V4_Discover_Hall_ToSpace");
			}
		}
	}

	/**
	 * Handles the image request reply: onFirstMessage expects an Integer status, onSecondMessage
	 * the response headers, onThirdMessage a byte count and onFourthMessage the body string.
	 */
	private class ImageHandler extends MessageHandler {
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped unless the press is still in LONGPRESS state, so a reply
			// arriving after release does not open the letter.
			if (touchListener.getState() != LongPressTouchListener.TouchState.LONGPRESS) {
				LogUtils.logDebug(TAG, "[downImageReceiveMsg] hit safety check!");
				return;
			}

			super.handleMessage(msg);
		}

		@Override
		public void onFirstMessage(Message msg) {
			int type = (Integer) msg.obj;
			if (type == 403) {
				LogUtils.logDebug(TAG, "auth forbidden");
			}
		}

		@Override
		public void onSecondMessage(Message msg) {
			// Only a header message that arrives while imageLength is zero sets the length and
			// resets the bar to zero; later ones are ignored.
			if (imageLength == 0) {
				spaceView.showDownloadProgress(0);
				Header[] allHeaders = (Header[]) msg.obj;
				for (Header header : allHeaders) {
					String headerName = header.getName();
					if (headerName.equals("Image-Length")) {
						imageLength = Integer.parseInt(header.getValue());
					}
				}
			}
		}

		@Override
		public void onThirdMessage(Message msg) {
			int readCount = (Integer) msg.obj;
			LogUtils.logDebug(TAG, String.format("%.2f", readCount
					/ (imageLength + 0.0)));
			// Percentage of bytes read: 512 of 2048 gives 0.25, shown as 25.
			int percent = (int) ((readCount / (imageLength + 0.0)) * 100);
			spaceView.showDownloadProgress(percent);
		}

		@Override
		public void onFourthMessage(Message msg) {
			String retString = (String) msg.obj;
			LogUtils.logDebug(TAG, "retString==" + retString);
			// An empty body shows a failure toast and leaves the letter closed.
			if (TextUtils.isEmpty(retString)) {
				Toast.makeText(context, "下载图片失败", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject object = new JSONObject(retString);
					String imagePath = object.optString("img");
					String voicePath = object.optString("audio");
					luckFlowerCount = object.optInt("luck_flower");
					// Caching the image in summary lets the next long press go straight to
					// startWatching; the audio path is kept in tag only for letters that have
					// audio.
					letter.summary = imagePath;
					if (letter.hasAudio && !TextUtils.isEmpty(voicePath)) {
						letter.tag = voicePath;
					}
					if (isOwnSpace) {
					}
					// 展开信件开始阅读
					startWatching(imagePath, voicePath);
				} catch (Exception e) {
					LogUtils.logDebug(TAG, "exception: " + retString);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles the video URL reply under the same LONGPRESS check as ImageHandler; header and
	 * progress messages are ignored.
	 */
	private class VideoUrlHandler extends MessageHandler {
		@Override
		public void handleMessage(Message msg) {
			if (touchListener.getState() != LongPressTouchListener.TouchState.LONGPRESS) {
				LogUtils.logDebug(TAG, "[downImageReceiveMsg] hit safety check!");
				return;
			}

			super.handleMessage(msg);
		}

		@Override
		public void onFirstMessage(Message msg) {
			int type = (Integer) msg.obj;
			if (type == 403) {
				LogUtils.logDebug(TAG, "auth forbidden");
			}
		}

		@Override
		public void onSecondMessage(Message msg) {
		}

		@Override
		public void onThirdMessage(Message msg) {
		}

		@Override
		public void onFourthMessage(Message msg) {
			String retString = (String) msg.obj;
			LogUtils.logDebug(TAG, "retString==" + retString);
			if (TextUtils.isEmpty(retString)) {
				ToastUtil.show(getContext(), "下载视频 出错");
			} else {
				try {
					JSONObject object = new JSONObject(retString);
					object.optString("imagePath");
					String videoUrl = object.optString("videoPath");
					luckFlowerCount = object.optInt("luck_flower");
					LogUtils.logDebug("caka==video", "getVideoUrl==videoUrl=="
							+ videoUrl);
					if (!TextUtils.isEmpty(videoUrl)) {
						// The URL is kept in localPath so the next long press skips this request;
						// the download starts only if the press is still held.
						letter.localPath = videoUrl;
						// 仍在长按时才开始下载视频
						if (longPressActive) {
							downloadVideoAsync();
						}
					}
				} catch (Exception e) {
					LogUtils.logDebug(TAG, "exception: " + retString);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Maps touch gestures to viewing actions; the long-press timeout comes from resetState.
	 */
	private class TouchListener extends LongPressTouchListener {
		public TouchListener(int longPressTimeout) {
			super(longPressTimeout);
		}

		@Override
		public void onPressDown() {
			LogUtils.logDebug("SquareLetterView", "[SquareLetter] [TouchListener] onTouchDown");
		}

		@Override
		public void onMove(MotionEvent ev) {
			super.onMove(ev);
		}

		@Override
		public void onClick2() {
			LogUtils.logDebug("SquareLetterView", "[SquareLetter] [TouchListener] onClick");
			// A short tap goes to the renderer, and only MySpaceView overrides onTap to act on it.
			spaceView.onTap();
		}

		/**
		 * Cancel aborts the pending request and the download, unlike onPressUp, which only pauses
		 * the request.
		 */
		@Override
		public void onPressCancel() {
			LogUtils.logDebug("SquareLetterView", "[SquareLetter] [TouchListener] onTouchCancel");

			spaceView.hideDownloadProgress();

			longPressActive = false;
			if (videoRequest != null) {
				videoRequest.cancel();
			}
			if (downloader != null) {
				downloader.cancel();
			}
		}

		@Override
		public void onPressUp() {
			LogUtils.logDebug("SquareLetterView", "[SquareLetter] [TouchListener] onTouchUp");

			
			spaceView.hideDownloadProgress();
			longPressActive = false;
			
			// The paused request is resumed by the next long press on this letter instead of
			// starting a new one.
			if (videoRequest != null) {
				videoRequest.pause();
			}
			if (downloader != null) {
				downloader.cancel();
			}
		}

		@Override
		public void onLongPress() {
			// The static flag keeps a repeated long-press callback, or a press on another letter,
			// from starting a second fetch.
			if (!longPressActive) {
				longPressActive = true;
				LogUtils.logDebug("SquareLetterView", "[SquareLetter] [TouchListener] onLongPress");
				if (letter.isSpecialType()) {
					// Video letters go through up to three steps across presses: fetch the URL
					// into localPath, download into tempPath, then show it from tempPath.
					if (TextUtils.isEmpty(letter.localPath)) {
						getVideoUrl2();
					} else {
						if (TextUtils.isEmpty(letter.tempPath)) {
							downloadVideoAsync();
						} else {
							showImage(letter.tempPath);
						}
					}
				} else {
					// Non-video letters open at once when the image is already cached in summary;
					// otherwise the image is requested and its reply reaches ImageHandler.
					if (letter.summary != null && !letter.summary.equals("")) {
						LogUtils.logDebug(TAG, "start watching directly");

						// 本地已加载图片和声音，直接展开信件
						startWatching(letter.summary, letter.tag);
					} else {
						if (videoRequest == null) {
							ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							UserInfo userInfo = userManager.getProfile();
							params.add(new BasicNameValuePair("kid", userInfo.kid));
							params.add(new BasicNameValuePair("token", userInfo.token));
							params.add(new BasicNameValuePair("id",
									String.valueOf(letter.ownerId)));
							videoRequest = new AsyncHttpConnection(
									"https://api.example/api/appsecure/get_single_image.php", params);
							videoRequest.executeWithCallback(imageHandler);
							spaceView.showDownloadProgress(0);
						} else {
							videoRequest.resume();
						}
					}
				}
			}
		}

		@Override
		public void onLongPressEnd() {
			LogUtils.logDebug("SquareLetterView", "[SquareLetter] [TouchListener] onLongPressEnd");
		}
	}

	/**
	 * 开始阅读信件时，展开信件
	 */
	private void startWatching(String imagePath, String audioPath) {
		// A full bar marks the letter as loaded before the stage takes over.
		spaceView.showDownloadProgress(100);

		// Other users' letters run for 10300 ms, matching the 10300 base in stopWatching; the
		// user's own letters run for 120000 ms.
		int duration = 0;

		// 自己空间的图片展开时间更长
		if (isOwnSpace) {
			duration = 120000;
		} else {
			duration = 10300;
		}

		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// Ticks every 50 ms; the previous timer was cancelled above, so two countdowns never run
		// at once for this view.
		countDownTimer = new TickTimer(duration, 50, new LongPressTimer(
				SquareLetterView.this, duration));

		if (listener != null) {
			listener.onWatchStart(SquareLetterView.this);
		}

		// The cached image string is decoded as Base64 into the bitmap shown on the stage.
		reactionBar.showImage(BitmapUtils.decodeBase64Bitmap(imagePath));
		reactionBar.showSourceImage(letter.source.getIconResource());

		countDownTimer.start();

		if (letter.hasAudio && !TextUtils.isEmpty(audioPath)) {
			// Audio is queued on this view's message queue instead of running inline, after the
			// timer has started.
			this.post(new ResolvePathTask(this, audioPath));
		}
	}

	/**
	 * Opens a downloaded video from its local path with a fixed 10000 ms timer; the timer is built
	 * but not started here, and spaceView is handed to the stage along with the path.
	 */
	void showImage(String lastPhoto) {
		spaceView.showDownloadProgress(100);

		int duration = 10000;

		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		countDownTimer = new TickTimer(duration, 50, new WatchCountdownTimer(
				this));

		if (listener != null) {
			listener.onWatchStart(SquareLetterView.this);
		}

		reactionBar.showVideo(null, lastPhoto, spaceView);
		reactionBar.showSourceImage(letter.source.getIconResource());
	}

	/**
	 * Creates a new player on each call; any failure is printed and playback is skipped.
	 */
	void playAudio(String voicePath) {
		try {
			audioPlayer = new SpeexPlayer(voicePath, context);
			audioPlayer.play();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Ends the current viewing: clears the press flag, timer and audio, reports the time,
	 * re-renders, closes the stage, pays out lucky flowers and finally notifies the listener.
	 */
	final void stopWatching() {
		LogUtils.logDebug("startWatchingVideo", "stopWatchingAndSave");
		longPressActive = false;

		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		if (audioPlayer != null) {
			audioPlayer.stop();
		}

		// For picture letters with audio, the file named by letter.content is deleted.
		if (!letter.isSpecialType()) {
			if (letter.hasAudio && !TextUtils.isEmpty(letter.content)) {
				AppUtils.deleteFile(letter.content);
			}
		}

		// Elapsed time is 10300 minus the counter: a counter of 7300 gives 3000 ms, reported as 3
		// seconds.
		int watchedMillis = 10300 - this.watchedMillis;
		LogUtils.logDebug("SquareLetterView", "[SquareLetter] stop at " + watchedMillis);

		int time = watchedMillis;
		// Other users' letters get rounding and a heart report; the own-space branch keeps the raw
		// value and reports nothing.
		if (!isOwnSpace) {
			// 700 到 1000 毫秒之间按 1 秒计
			if (watchedMillis >= 700 && watchedMillis < 1000) {
				// From 700 to 999 ms counts as one second: 900 becomes 1000 and reports 1, while
				// 650 reports 0.
				time = 1000;
			}
			watchRecorder.sendHearts(letter.ownerId + "", time / 1000, new EmptyCallback());
			if (SpaceType.HALL.equals(spaceView.spaceType)) {
				com.umeng.a.f.a(context, "V4_Discover_Hall_ViewPicture", time / 1000);
			} else if (SpaceType.FRIEND_SPACE.equals(spaceView.spaceType)) {
				com.umeng.a.f.a(context, "V4_Friend_Space_ViewPicture", time / 1000);
			} 
		}

		// Passes whole seconds; of the renderers, only FriendSpaceView and HallView act on the
		// call, by marking the letter read, and neither uses the number.
		spaceView.renderWithFlag(letter, time / 1000);

		// Video letters close the video and delete the downloaded file, clearing tempPath so a
		// later view downloads it again; picture letters close with a snapshot. Only HEART mode
		// uses the EXPLODE animation.
		if (letter.isSpecialType()) {
			if (reactionBar.mode == LetterStageView.StageStyle.NONE) {
				reactionBar.closeVideo(LetterStageView.CloseMode.NONE);
			} else if (reactionBar.mode == LetterStageView.StageStyle.HEART) {
				reactionBar.closeVideo(LetterStageView.CloseMode.EXPLODE);
			} else {
				reactionBar.closeVideo(LetterStageView.CloseMode.NONE);
			}
			AppUtils.deleteFile(letter.tempPath);
			letter.tempPath = null;
		} else {
			if (reactionBar.mode == LetterStageView.StageStyle.NONE) {
				reactionBar.closeWithSnapshot(LetterStageView.CloseMode.NONE);
			} else if (reactionBar.mode == LetterStageView.StageStyle.HEART) {
				reactionBar.closeWithSnapshot(LetterStageView.CloseMode.EXPLODE);
			} else {
				reactionBar.closeWithSnapshot(LetterStageView.CloseMode.NONE);
			}
		}

		// The reward is shown in a toast and credited to the local profile through addFlowers.
		if (!isOwnSpace && luckFlowerCount > 0) {
			ToastUtil.show(
					context,
					context.getString(
							R.string.hall_square_letter_lucky_flower_toast,
							luckFlowerCount));
			userManager.addFlowers(luckFlowerCount);
			LogUtils.logDebug("SquareLetterView", "[SquareLetter] got lucky Flower: " + luckFlowerCount);
		}

		// The listener is told last, after the stage has started closing.
		if (listener != null) {
			listener.onWatchEnd(SquareLetterView.this);
		}
	}

	/**
	 * Requests the video URL through ApiRequest with caching off; the reply goes to
	 * SquareLetterVideoUrlCallback.
	 */
	private void getVideoUrl() {
		LogUtils.logDebug("caka==video", "getVideoUrl");
		ApiRequest request = ApiRequest.create(getContext(),
				"https://api.example/api/appsecure/get_single_image.php", true);
		request.addParam("id", String.valueOf(letter.ownerId));
		request.addParam("type", "space_private_photo");
		request.setCacheEnabled(false);
		spaceView.showDownloadProgress(0);
		request.requestString(new SquareLetterVideoUrlCallback(this));
	}

	/**
	 * The first call builds and sends the video URL request with version, device, credentials,
	 * owner id and photo type; later calls resume the existing request.
	 */
	private void getVideoUrl2() {
		if (videoRequest == null) {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			UserInfo userInfo = userManager.getProfile();
			params.add(new BasicNameValuePair("app_ver", AppUtils.getVersionName(getContext())));
			params.add(new BasicNameValuePair("dv", "Android"));
			params.add(new BasicNameValuePair("kid", userInfo.kid));
			params.add(new BasicNameValuePair("token", userInfo.token));
			params.add(new BasicNameValuePair("id", String.valueOf(letter.ownerId)));
			params.add(new BasicNameValuePair("type", "space_private_photo"));
			videoRequest = new AsyncHttpConnection(
					"https://api.example/api/appsecure/get_single_image.php", params);
			videoRequest.executeWithCallback(videoHandler);
			spaceView.showDownloadProgress(0);
		} else {
			videoRequest.resume();
		}
	}

	/**
	 * The listener and downloader are built once and reused, but each call starts a new thread
	 * running DownloadTask.
	 */
	final void downloadVideoAsync() {
		if (downloadListener == null) {
			downloadListener = new DownloadCallback(this);
		}

		if (downloader == null) {
			downloader = new HttpDownloader();
		}
		new Thread(new DownloadTask(this)).start();
	}

	/**
	 * Needs at least 50 flowers in the local profile; otherwise only a toast appears and the
	 * callback is not called.
	 */
	public void extendExpire(final ResultCallback callback) {
		if (userManager.getProfile().flowerCount < 50) {
			Toast.makeText(context, "你的花数不够，先去努力获取更多的花吧！", Toast.LENGTH_LONG)
					.show();
		} else {
			ApiRequest request = ApiRequest.create(context,
					"https://api.example/api/appsecure/update_image_info.php", true);
			request.addParam("id", "" + letter.ownerId);
			request.addParam("action", "extend_expire");
			request.requestString(new ExpandTimeCallback(this, callback));
		}
	}

	/**
	 * Sends the delete request for the owner id; the result reaches the caller through
	 * SquareLetterDeleteCallback.
	 */
	public void deleteImage(final ResultCallback callback) {
		ApiRequest request = ApiRequest.create(context,
				"https://api.example/api/appsecure/delete_image.php", true);
		request.addParam("id", "" + letter.ownerId);
		request.requestString(new SquareLetterDeleteCallback(this, callback));
	}
}
