/*
 * RelativeLayout that shows a full-screen stage over an Activity for a still image or a video,
 * with a countdown whose look depends on StageStyle. The constructor inflates the layout and looks
 * up views, with the heart-related views found only for HEART. showImage, showStage and showVideo
 * switch the window to full screen and set stageShown, and for video build a surface and a
 * MediaPlayer whose data source is set here and whose prepare step is posted as a delayed task.
 * closeVideo and closeWithSnapshot run only while stageShown is true and clear it. For EXPLODE
 * they turn a frame of the video or a snapshot of the image into a TileBitmapLayout added to the
 * parent and post its start, while NONE simply hides the stage. The context must be an Activity,
 * since window flags and screen size are read through it.
 */
package com.melvolix.poppy.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.widget.guide.GuidePreferences;

public class LetterStageView extends RelativeLayout
{
	/**
	 * Shared by all instances and holds the last value passed to setFullScreen.
	 */
	public static boolean fullScreen = false;
	private Context context;
	public StageStyle mode;
	private View stageView;
	private LinearLayout normalCountDownLayout;
	private TextView normalCountDownText;
	private RelativeLayout explodeCountDownLayout;
	private TextView explodeCountDownText;
	private RelativeLayout stageRoot;
	private ImageView stageImage;
	private LinearLayout videoContainer;
	private View videoView;
	/**
	 * Side in pixels of the square video area, screen width minus 10 dp, used as both bounds in
	 * fitVideoSize.
	 */
	private int videoSize = 0;
	/**
	 * Package-private so the surface callbacks can attach it to their surface; null until
	 * setupPlayer runs and again after releasePlayer.
	 */
	MediaPlayer mediaPlayer;
	private String videoPath = null;
	/**
	 * True from a show call until the next close; both close methods return at once while it is
	 * false, so a second close has no effect.
	 */
	private boolean stageShown;
	private boolean pendingClose = false;
	/**
	 * When false, both close methods replace the requested mode with CloseMode.NONE.
	 */
	private boolean canAnimate;
	private ImageView heartImage;
	private CountDownView countDownView;
	/**
	 * Set by showVideo or setListener and cleared by showImage.
	 */
	SquareLetterView.BaseLetterView listener = null;
	private ImageView sourceImage;
	private int screenHeight;
	private int screenWidth;
	/**
	 * guideHelper, userGuideView, the explode countdown views, heartImage and countDownView are
	 * looked up only for HEART and stay null for the other styles.
	 */
	private GuidePreferences guideHelper;
	private View userGuideView;

	public LetterStageView(Context context, StageStyle style)
	{
		super(context);
		DisplayMetrics dm2 = getResources().getDisplayMetrics();
		this.screenHeight = dm2.heightPixels;
		this.screenWidth = dm2.widthPixels;
		LogUtils.logDebug("LetterStage", "heigth2 : " + dm2.heightPixels + "width2 : " + dm2.widthPixels);

		this.context = context;
		this.mode = style;
		// Explode animation only on devices with at least two cores and 1.0 max frequency
		this.canAnimate = ((AppUtils.getCpuCount() >= 2) && (AppUtils.getCpuMaxFreq() >= 1.0D));
		this.stageShown = false;
		this.pendingClose = false;

		initViews(style);
	}

	/**
	 * Inflating with this view as root attaches the layout to this view, so stageView is this view
	 * and every lookup searches its children. Because NORMAL and NONE skip the HEART lookups, the
	 * close methods null-check heartImage and countDownView.
	 */
	private void initViews(StageStyle style)
	{
		LayoutInflater inflater = LayoutInflater.from(this.context);
		this.stageView = inflater.inflate(R.layout.widget_letter_stage, this);

		this.stageRoot = ((RelativeLayout)this.stageView.findViewById(R.id.letterStageRoot));
		this.stageImage = ((ImageView)this.stageView.findViewById(R.id.letterStageImage));
		this.sourceImage = ((ImageView)this.stageView.findViewById(R.id.letter_stage_source));
		this.videoContainer = ((LinearLayout)this.stageView.findViewById(R.id.letterStageVideo));
		this.normalCountDownLayout = ((LinearLayout)this.stageView.findViewById(R.id.letterStageNormalCountDownLayout));
		this.normalCountDownText = ((TextView)this.stageView.findViewById(R.id.letterStageNormalCountDownNum));
		switch (style)
		{

		case HEART:
			this.userGuideView = this.stageView.findViewById(R.id.user_guide_view);
			this.guideHelper = new GuidePreferences(getContext());
			this.explodeCountDownLayout = ((RelativeLayout)this.stageView.findViewById(R.id.letterStageExplodeCountDownLayout));
			this.explodeCountDownText = ((TextView)this.stageView.findViewById(R.id.letterStageExplodeCountDownNum));
			this.heartImage = ((ImageView)this.stageView.findViewById(R.id.letterStageHeart));
			this.countDownView = ((CountDownView)this.stageView.findViewById(R.id.letterStageCountDownView));
			break;
		default:
			break;
		}
	}

	// Scales the view's layout size to the video's aspect ratio within the given bounds
	private void fitVideoSize(Activity activity, MediaPlayer mediaPlayer, View view, int maxWidth, int maxHeight)
	{
		int w = mediaPlayer.getVideoWidth();
		int h = mediaPlayer.getVideoHeight();

		// The player reports zero sizes until it knows the video dimensions, in which case the
		// layout params are left as they are.
		if ((h == 0) || (w == 0))
		{
			return;
		}

		// Dividing both sides by the larger of the two ratios fits the video inside the bounds
		// with its aspect kept, scaling up as well as down. Example: 640×360 into 320×320 gives hr
		// 2.0 and vr 1.125, so the size becomes 320×180.
		float hr = (float) w / maxWidth;
		float vr = (float) h / maxHeight;

		if ((hr > 0.0F) || (vr > 0.0F))
		{
			if (hr > vr)
			{
				w = (int)(w / hr);
				h = (int)(h / hr);
			}
			else
			{
				w = (int)(w / vr);
				h = (int)(h / vr);
			}
		}

		// The existing LayoutParams are changed in place, so the view must already have them;
		// setupVideoView supplies them when it adds the view.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = w;
		lp.height = h;
	}

	/**
	 * Adds a new square video view at index 0 of the container on every call, creates the player
	 * if needed and wires the surface listener that hands the surface to the player; releasePlayer
	 * removes the view again.
	 */
	private void setupVideoView()
	{
		Point windowPoint = ScreenUtils.getScreenSize((Activity)this.context);
		this.videoSize = windowPoint.x - ScreenUtils.dpToPx(getResources(), 10);
		RelativeLayout.LayoutParams videoViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		videoViewLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		videoViewLp.width = this.videoSize;
		videoViewLp.height = this.videoSize;

		// TextureView needs API 14, so older devices get a SurfaceView.
		if (Build.VERSION.SDK_INT >= 14)
			this.videoView = new TextureView(getContext());
		else {
			this.videoView = new SurfaceView(getContext());
		}
		this.videoContainer.addView(this.videoView, 0, videoViewLp);

		setupPlayer();

		if (this.mediaPlayer != null)
		{
			fitVideoSize((Activity)this.context, this.mediaPlayer, this.videoView, this.videoSize, this.videoSize);

			// A SurfaceView gives its holder to the player through StageSurfaceCallback once the
			// surface exists, while a TextureView reports through VideoTextureListener.
			if ((this.videoView instanceof SurfaceView))
				((SurfaceView)this.videoView).getHolder().addCallback(new StageSurfaceCallback(this));
			else
				((TextureView)this.videoView).setSurfaceTextureListener(new VideoTextureListener(this));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Every style falls to the default branch, so touches get RelativeLayout's own handling.
		switch (this.mode) {

		default:
			return super.onTouchEvent(ev);
		}
	}

	private void setupPlayer()
	{
		// An existing player is kept as it is; a new one gets completion, error and prepared
		// listeners that each hold this view.
		if (this.mediaPlayer == null) {
			this.mediaPlayer = new MediaPlayer();

			this.mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
			this.mediaPlayer.setOnErrorListener(new VideoErrorListener(this));
			this.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
		}
	}

	public void releasePlayer()
	{
		// reset then release frees the player; nulling the field lets setupPlayer build a fresh
		// one, and removing the video view lets setupVideoView add a new one. With no player,
		// nothing happens, including the view removal.
		if (this.mediaPlayer != null) {
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.videoContainer.removeView(this.videoView);
		}
	}

	public void setListener(SquareLetterView.BaseLetterView listener)
	{
		this.listener = listener;
	}

	@SuppressLint("NewApi")
	private void playVideo(View view, String filePath)
	{
		// Sets the music stream and the file as source, resizes the view, then posts a
		// VideoPrepareTask with a 500 ms delay on this view's handler instead of preparing here.
		// Any exception, such as a bad path, is logged and swallowed, so the video simply does not
		// start.
		try {
			if (this.mediaPlayer != null)
			{
				this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				this.mediaPlayer.setDataSource(filePath);

				fitVideoSize((Activity)this.context, this.mediaPlayer, view, this.videoSize, this.videoSize);

				getHandler().postDelayed(new VideoPrepareTask(this, view), 500L);
			}
		}
		catch (Exception e) {
			Log.e("LianXiuListViewAdapter", "", e);
		}
	}

	public void showVideo(Bitmap bm, String filePath, SquareLetterView.BaseLetterView listener)
	{
		this.listener = listener;

		// setupVideoView must come first because it creates mediaPlayer, which is then stopped if
		// playing and reset to idle so playVideo may set a new data source.
		setupVideoView();

		if (this.mediaPlayer.isPlaying())
			this.mediaPlayer.stop();
		this.mediaPlayer.reset();

		setFullScreen(true);

		this.stageRoot.setVisibility(View.VISIBLE);
		this.stageImage.setVisibility(View.GONE);
		this.videoContainer.setVisibility(View.VISIBLE);
		this.stageShown = true;
		this.pendingClose = false;
		// Kept so closeVideo can pull a frame from the same file for the explode effect.
		this.videoPath = filePath;
		this.normalCountDownLayout.setVisibility(View.GONE);
		playVideo(this.videoView, filePath);

		switch (this.mode){

		case HEART:

			// The guide appears only while isGuideEnabled reports it, and disableFor turns it off,
			// so only one showing ever displays it.
			if (this.guideHelper.isGuideEnabled("letter_stage")) {
				this.userGuideView.setVisibility(View.VISIBLE);
				this.guideHelper.disableFor("letter_stage");
			}
			else {
				this.userGuideView.setVisibility(View.GONE);
			}

			this.explodeCountDownLayout.setVisibility(View.VISIBLE);

			this.countDownView.startCountdown();

			Animation pulseAnimation = AnimationUtils.loadAnimation(this.context, R.anim.heart);
			pulseAnimation.setInterpolator(new PulseInterpolator());
			this.heartImage.startAnimation(pulseAnimation);

			// Scales from 1 to 1.5 about the text's centre. 20 repeats
			// make 21 runs, so 400 + 21 × 600 = 13000 ms.
			ScaleAnimation magrifyAnimation = new ScaleAnimation(1.0F, 1.5F, 1.0F, 1.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			magrifyAnimation.setRepeatCount(20);
			magrifyAnimation.setStartOffset(400L);
			magrifyAnimation.setDuration(600L);
			magrifyAnimation.setInterpolator(new TriangleInterpolator(this));

			this.explodeCountDownText.startAnimation(magrifyAnimation);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a still bitmap after releasing any player and hiding the video container. NORMAL then
	 * shows the plain countdown; HEART runs the same guide, heart pulse and countdown scaling as
	 * showVideo but with SawInterpolator; NONE shows only the image.
	 */
	public void showImage(Bitmap bitmap)
	{
		this.listener = null;

		setFullScreen(true);

		this.videoContainer.setVisibility(View.GONE);
		releasePlayer();

		this.stageImage.setVisibility(View.VISIBLE);
		this.stageImage.setImageBitmap(bitmap);
		this.stageRoot.setVisibility(View.VISIBLE);

		this.stageShown = true;
		this.pendingClose = false;

		switch (this.mode)
		{
			default:
				break;
			case NORMAL:
				this.normalCountDownLayout.setVisibility(View.VISIBLE);
				break;

			case HEART:
				if (this.guideHelper.isGuideEnabled("letter_stage")) {
					this.userGuideView.setVisibility(View.VISIBLE);
					this.guideHelper.disableFor("letter_stage");
				}
				else {
					this.userGuideView.setVisibility(View.GONE);
				}

				this.explodeCountDownLayout.setVisibility(View.VISIBLE);
				this.countDownView.startCountdown();

				Animation pulseAnimation = AnimationUtils.loadAnimation(this.context, R.anim.heart);
				pulseAnimation.setInterpolator(new PulseInterpolator());
				this.heartImage.startAnimation(pulseAnimation);

				ScaleAnimation magrifyAnimation = new ScaleAnimation(1.0F, 1.5F, 1.0F, 1.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				magrifyAnimation.setRepeatCount(20);
				magrifyAnimation.setStartOffset(400L);
				magrifyAnimation.setDuration(600L);
				magrifyAnimation.setInterpolator(new SawInterpolator(this));

				this.explodeCountDownText.startAnimation(magrifyAnimation);
				break;
		}
	}

	public void showStage(Bitmap bitmap, boolean fullscreen)
	{
		// Both branches switch the window to full screen; the flag only decides whether any
		// countdown is shown. The true branch shows none and leaves listener and the heart views
		// untouched.
		if (fullscreen)
		{
			setFullScreen(true);

			this.videoContainer.setVisibility(View.GONE);
			releasePlayer();
			this.stageImage.setVisibility(View.VISIBLE);
			this.stageImage.setImageBitmap(bitmap);
			this.stageRoot.setVisibility(View.VISIBLE);

			this.normalCountDownLayout.setVisibility(View.GONE);

			this.stageShown = true;
			this.pendingClose = false;
		}
		else
		{
			showImage(bitmap);
		}
	}

	/**
	 * Returns the sync frame nearest the given second of the file, or null when the retriever
	 * throws or runs out of memory, since both are caught silently.
	 */
	private Bitmap extractFrame(String filePath, int frame) {
		Bitmap bitmap = null;
		try {
			MediaMetadataRetriever mtr = new MediaMetadataRetriever();
			mtr.setDataSource(filePath);

			int ms = Integer.valueOf(frame).intValue() / 1000;

			// Seconds become microseconds in int arithmetic: 1 becomes 1,000,000, and frame must
			// stay at or below 2147.
			bitmap = mtr.getFrameAtTime(frame * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		}
		catch (Exception localException) {
		}
		catch (OutOfMemoryError localOutOfMemoryError)
		{
		}

		return bitmap;
	}

	/**
	 * NONE cancels the countdown, hides the stage, releases the player and leaves full screen.
	 * EXPLODE stops the heart pulse and countdown, leaves full screen, reads the frame at 1 s of
	 * videoPath and shows it as a TileBitmapLayout; if no frame can be read it only hides the
	 * stage and releases the player.
	 */
	public void closeVideo(CloseMode mode)
	{
		LogUtils.logDebug("LetterStage", "closeVideo");
		if (this.stageShown)
		{
			this.stageShown = false;
			this.pendingClose = false;

			// Devices that failed the CPU check in the constructor always close without animation.
			if (!this.canAnimate) {
				mode = CloseMode.NONE;
			}

			this.sourceImage.setVisibility(View.GONE);
			switch (mode)
			{
				case NONE:
					if (this.countDownView != null)
						this.countDownView.cancelCountdown();
					LogUtils.logDebug("LetterStage", "stageRoot==");
					this.stageRoot.setVisibility(View.GONE);
					releasePlayer();
					setFullScreen(false);
					break;
				case EXPLODE:
					if (this.heartImage != null) {
						this.heartImage.clearAnimation();
					}

					if (this.countDownView != null) {
						this.countDownView.cancelCountdown();
					}

					setFullScreen(false);

					Bitmap bitmap = extractFrame(this.videoPath, 1);
					if (bitmap == null) {
						LogUtils.logDebug("LetterStage", "bitmap==null");
						this.stageImage.setDrawingCacheEnabled(false);
						this.stageRoot.setVisibility(View.GONE);
						releasePlayer();

						return;
					}

					// The tile layout is added to this view's parent rather than to this view, so
					// it stays visible after stageRoot is hidden; the parent must be a ViewGroup.
					TileBitmapLayout ev = new TileBitmapLayout(this.context);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
					params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
					params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					ev.setLayoutParams(params);
					ev.setImageBitmap(bitmap);

					((ViewGroup)getParent()).addView(ev);
					releasePlayer();

					LogUtils.logDebug("LetterStage", "stageRoot==null");
					this.stageRoot.setVisibility(View.GONE);

					TileAnimationStarter starter = new TileAnimationStarter(this, ev);
					// Posting on ev defers the starter until after this call returns and the new
					// view has been attached.
					ev.post(starter);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Single-shot close for image stages. NONE hides the stage, leaves full screen and cancels the
	 * countdown without touching a player. EXPLODE snapshots stageImage's drawing cache, crops it
	 * and explodes it as a TileBitmapLayout in the parent.
	 */
	public void closeWithSnapshot(CloseMode mode)
	{
		if (this.stageShown)
		{
			this.stageShown = false;
			this.pendingClose = false;

			if (!this.canAnimate) {
				mode = CloseMode.NONE;
			}

			this.sourceImage.setVisibility(View.GONE);
			switch (mode)
			{
				case NONE:
					this.stageRoot.setVisibility(View.GONE);
					setFullScreen(false);

					if (this.countDownView != null) {
						this.countDownView.cancelCountdown();
					}
					return;
				case EXPLODE:
					if (this.heartImage != null) {
						this.heartImage.clearAnimation();
					}

					if (this.countDownView != null) {
						this.countDownView.cancelCountdown();
					}

					setFullScreen(false);

					// A failure to enable the cache, a null cache or running out of memory while
					// cropping each hides the stage with no effect and returns.
					try {
						this.stageImage.setDrawingCacheEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
						this.stageImage.setDrawingCacheEnabled(false);
						this.stageRoot.setVisibility(View.GONE);

						return;
					}

					Bitmap drawingCache = this.stageImage.getDrawingCache();
					if (drawingCache == null) {
						this.stageImage.setDrawingCacheEnabled(false);
						this.stageRoot.setVisibility(View.GONE);

						return;
					}

					// Crop the top strip off the snapshot
					int searchheight = ScreenUtils.dpToPx(this.context.getResources(), 25);
					Bitmap bitmap;
					try
					{
						// With searchheight of 75 px, a 1080×1920 cache becomes a 1080×1845 bitmap
						// taken from row 75 down.
						bitmap = Bitmap.createBitmap(drawingCache, 0, searchheight, drawingCache.getWidth(), drawingCache.getHeight() - searchheight);
					}
					catch (OutOfMemoryError e) {
						this.stageImage.setDrawingCacheEnabled(false);
						this.stageRoot.setVisibility(View.GONE);

						return;
					}

					TileBitmapLayout ev = new TileBitmapLayout(this.context);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
					params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
					params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					ev.setLayoutParams(params);
					ev.setImageBitmap(bitmap);

					((ViewGroup)getParent()).addView(ev);

					// The cache is disabled and recycled only after the crop has been taken from
					// it.
					this.stageImage.setDrawingCacheEnabled(false);
					drawingCache.recycle();
					this.stageRoot.setVisibility(View.GONE);

					ExplodeFinishRunnable starter = new ExplodeFinishRunnable(this, ev);
					ev.post(starter);
					break;
				default:
					break;
			}
		}
	}

	public boolean isStageShown()
	{
		return this.stageShown;
	}

	/**
	 * NORMAL writes to the plain countdown, HEART to the explode countdown text, and NONE does
	 * nothing.
	 */
	public void setCountDownTime(int time)
	{
		switch (this.mode)
		{
			default:
				break;
			case NORMAL:
				this.normalCountDownText.setText(String.valueOf(time));
				break;
			case HEART:
				this.explodeCountDownText.setText(String.valueOf(time));
		}
	}

	/**
	 * The source image stays visible until either close method hides it.
	 */
	public void showSourceImage(int resource)
	{
		this.sourceImage.setImageResource(resource);
		this.sourceImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Only usable for HEART, the only style that looks up heartImage; returns the heart's x and y
	 * on screen.
	 */
	public int[] getHeartLocation()
	{
		int[] location = new int[2];
		this.heartImage.getLocationOnScreen(location);
		return location;
	}

	private void setFullScreen(boolean fullscreen)
	{
		// FLAG_FORCE_NOT_FULLSCREEN is cleared first so FLAG_FULLSCREEN takes effect. The context
		// must be an Activity.
		fullScreen = fullscreen;
		if (fullscreen) {
			((Activity)this.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			((Activity)this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((Activity)this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		else {
			((Activity)this.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((Activity)this.context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			((Activity)this.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * How a close ends: NONE hides at once, EXPLODE breaks an image into tiles; canAnimate false
	 * forces NONE.
	 */
	public static enum CloseMode
	{
		NONE, EXPLODE;
	}

	/**
	 * Chooses the countdown UI: NORMAL shows the plain countdown for images, HEART the heart pulse
	 * and explode countdown, NONE no countdown.
	 */
	public static enum StageStyle
	{
		NORMAL, HEART, NONE;
	}
}
