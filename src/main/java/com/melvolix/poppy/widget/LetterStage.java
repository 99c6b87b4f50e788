/*
 * Full-screen stage view that plays a video message in a square area and then leaves with or
 * without a tile-explosion effect. The constructor reads the screen size, decides from CPU core
 * count and maximum frequency whether animation is allowed, inflates the layout, and builds the
 * video surface and MediaPlayer; the surface listeners give their surface to the player once it
 * exists. The stage type decides which countdown widgets are bound, and setCountDownTime writes
 * only to those. playEffect acts only while pendingEnd is set, hides the stage, takes the window
 * out of full screen and releases the player.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.widget.guide.GuidePreferences;

public class LetterStage extends RelativeLayout {

    public StageType stageType;
    private Context context;

    private RelativeLayout stageRoot;

    // Normal Stage
    private LinearLayout normalCountDownLayout;
    private TextView normalCountDownNum;

    // Heart Stage
    private GuidePreferences heartEffect;
    private View userGuideView;
    private RelativeLayout explodeCountDownLayout;
    private TextView explodeCountDownNum;
    private ImageView heartImage;
    private CountDownView countDownView;

    private View rootView;
    private ImageView stageImage;
    private ImageView sourceImage;
    private LinearLayout videoLayout;
    private View videoSurface;
    /**
     * Side length in pixels of the square video area, set in setupVideoView as screen width less
     * 10 dp.
     */
    private int videoSize = 0;
    private int screenWidth;
    private int screenHeight;
    /**
     * Package-visible so SurfaceCallback and TextureListener can attach their surfaces; null after
     * release().
     */
    MediaPlayer player;
    private String videoUrl = null;
    /**
     * playEffect acts only while this is true and clears it, so a second call returns early.
     */
    private boolean pendingEnd;
    private boolean exploding = false;

    /**
     * When false, playEffect replaces any requested effect with NONE.
     */
    private boolean canAnimate;

    /**
     * Static, so one flag is shared by all stages; it mirrors the last setFullScreen value.
     */
    public static boolean stageVisible = false;

    public LetterStage(Context context, StageType stageType){
        super(context);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;


        LogUtils.logDebug("LetterStage","heigth2 : " + displayMetrics.heightPixels +"width2 : " + displayMetrics.widthPixels);

        this.context = context;
        this.stageType = stageType;

        canAnimate = AppUtils.getCpuCount() >= 2 && AppUtils.getCpuMaxFreq() >= 1.0;   // Dual core or more && max frequency >= 1.0
        pendingEnd = false;
        exploding = false;

        // initViews reads the context field to inflate, so both fields must be set before this
        // call.
        initViews(stageType);
    }

    /**
     * Binds the shared views, then only the widgets for the given type; the other type's fields
     * stay null, which is why playEffect null-checks heartImage and countDownView, and a NONE
     * stage binds neither set.
     */
    private void initViews(StageType stageType) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_letter_stage, this);

        stageRoot = (RelativeLayout) rootView.findViewById(R.id.letterStageRoot);
        stageImage = (ImageView) rootView.findViewById(R.id.letterStageImage);
        sourceImage = (ImageView) rootView.findViewById(R.id.letter_stage_source);
        videoLayout = (LinearLayout) rootView.findViewById(R.id.letterStageVideo);

        // Needs videoLayout, found just above, because the new surface is added to it.
        setupVideoView();

        switch (stageType) {
            case NORMAL:
                normalCountDownLayout = (LinearLayout) rootView.findViewById(R.id.letterStageNormalCountDownLayout);
                normalCountDownNum = (TextView) rootView.findViewById(R.id.letterStageNormalCountDownNum);
                break;
            case HEART:
                heartEffect = new GuidePreferences(getContext());
                userGuideView = rootView.findViewById(R.id.user_guide_view);
                explodeCountDownLayout = (RelativeLayout) rootView.findViewById(R.id.letterStageExplodeCountDownLayout);
                explodeCountDownNum = (TextView) rootView.findViewById(R.id.letterStageExplodeCountDownNum);
                heartImage = (ImageView) rootView.findViewById(R.id.letterStageHeart);
                countDownView = (CountDownView) rootView.findViewById(R.id.letterStageCountDownView);
                break;
        }



    }

    /**
     * Scales the player's video size to fit within maxWidth by maxHeight, keeping its aspect
     * ratio, by dividing both sides by the larger ratio; e.g. 1280x720 into 700x700 gives ratios
     * 1.83 and 1.03, so about 700 by 393.
     */
    private void fitVideoSize(Activity ctx, MediaPlayer player, View videoView, int maxWidth, int maxHeight) {
        int width = player.getVideoWidth();
        int height = player.getVideoHeight();

        // A zero size means the video size is not known yet, so the layout params are left as they
        // are.
        if (height == 0 || width == 0) {
            return;
        }

        float widthRatio = (float) width / maxWidth;
        float heightRatio = (float) height / maxHeight;

        if (widthRatio <= 0 && heightRatio <= 0) {
            // do nothing
        } else if (widthRatio > heightRatio) {
            // Compound division truncates the float result back to int.
            width /= widthRatio;
            height /= widthRatio;
        } else {
            width /= heightRatio;
            height /= heightRatio;
        }

        ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
        videoParams.width = width;
        videoParams.height = height;
    }

    /**
     * Builds a centred square surface of side videoSize, a TextureView on API 14 and above and a
     * SurfaceView below, inserts it at index 0 of videoLayout, then creates the player and
     * registers the matching surface listener.
     */
    private void setupVideoView() {
        Point p = ScreenUtils.getScreenSize((Activity) context);
        videoSize = p.x - ScreenUtils.dpToPx(getResources(), 10);


        // The MATCH_PARENT sizes are overwritten just below with the fixed square side.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        layoutParams.width = videoSize;
        layoutParams.height = videoSize;

        if (Build.VERSION.SDK_INT >= 14) {
            videoSurface = (View) new TextureView(getContext());
        } else {
            videoSurface = (View) new SurfaceView(getContext());
        }

        videoLayout.addView(videoSurface, 0, layoutParams);

        createPlayer();

        // Both listener types only hand their surface to the player. The player itself is started
        // by LetterStagePreparedListener.
        if (player != null) {
            fitVideoSize((Activity) context, player, videoSurface, videoSize, videoSize);

            if (videoSurface instanceof SurfaceView) {
                ((SurfaceView) videoSurface).getHolder().addCallback(new SurfaceCallback(this));
            } else {
                ((TextureView) videoSurface).setSurfaceTextureListener(new TextureListener(this));
            }
        }
    }

    /**
     * Only a default case exists, so every stage type gets RelativeLayout's own touch handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (stageType) {
            default:
                return super.onTouchEvent(event);
        }
    }



    //-------------------------------------------------------------------------
    //
    //                   Video Player Methods
    //
    //-------------------------------------------------------------------------

    private void createPlayer() {
        // Builds the player once and wires its completion, error and prepared listeners; an
        // existing player is kept as is.
        if (player == null) {
            player = new MediaPlayer();

            player.setOnCompletionListener(new LetterStageCompletionListener(this));
            player.setOnErrorListener(new LetterStageErrorListener(this));
            player.setOnPreparedListener(new LetterStagePreparedListener(this));
        }
    }

    /**
     * Resets and frees the player, then clears the field, so a second call does nothing.
     */
    public void release() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }


    /**
     * Returns the sync frame closest to the given second, or null when the source cannot be read
     * or decoding runs out of memory.
     */
    private Bitmap extractFrame(String videoPath, int time) {
        Bitmap bitmap = null;

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);

            int duration = Integer.valueOf(time) / 1000;
            // getFrameAtTime takes microseconds, so time 1 becomes 1,000,000.
            bitmap = retriever.getFrameAtTime(time * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }

        return bitmap;
    }

    /**
     * Ends the stage once: pendingEnd is checked and cleared first, so repeated calls return
     * early.
     */
    public void playEffect(ExitEffect effect) {
        if (!pendingEnd) return;
        pendingEnd = false;
        exploding = false;

        if (!canAnimate) {
            effect = ExitEffect.NONE;
        }

        sourceImage.setVisibility(View.GONE);
        switch (effect) {
            // default sits with NONE, so any effect not listed just hides the stage.
            default:
            case NONE:
                stageRoot.setVisibility(View.GONE);
                setFullScreen(false);
                if (countDownView!= null) {
                    countDownView.cancelCountdown();
                }
                break;
            case EXPLODE:
                if(heartImage!=null){
                    heartImage.clearAnimation();
                }

                if (countDownView!= null) {
                    countDownView.cancelCountdown();
                }

                setFullScreen(false);
                // Uses a frame one second into the video as the image to shatter; when none can be
                // read, the stage just hides without animating.
                Bitmap b = extractFrame(videoUrl, 1);
                if (b == null) {
                    stageImage.setDrawingCacheEnabled(false);

                    stageRoot.setVisibility(View.GONE);

                    release();

                    break;
                }

                // The overlay fills the parent and is added to this view's parent, not to the
                // stage, so it stays visible after stageRoot is hidden.
                final TileBitmapLayout vg = new TileBitmapLayout(context);
                RelativeLayout.LayoutParams lp = new LayoutParams(0, 0);
                lp.height = LayoutParams.MATCH_PARENT;
                lp.width = LayoutParams.MATCH_PARENT;
                vg.setLayoutParams(lp);
                vg.setImageBitmap(b);

                ((ViewGroup) this.getParent()).addView(vg);

                release();
                stageRoot.setVisibility(View.GONE);


                // Posted so the animation starts after the overlay has been added.
                vg.post(new RemoveViewTask(this, vg));

                break;
        }
    }

    /**
     * Shows the number in the countdown text of the current type; a NONE stage changes nothing.
     */
    public void setCountDownTime(int resouce) {
        switch (stageType) {
            case NORMAL:
                normalCountDownNum.setText(String.valueOf(resouce));
                break;
            case HEART:
                explodeCountDownNum.setText(String.valueOf(resouce));
                break;
        }
    }

    //-------------------------------------------------------------------------
    //
    //                          Nested Class
    //
    //-------------------------------------------------------------------------

    public enum ExitEffect {
        /**
         * EXPLODE breaks a video frame into animated tiles; NONE just hides the stage.
         */
        NONE, EXPLODE,
    }

    public enum StageType {
        /**
         * Chooses which countdown widgets initViews binds; NONE binds neither set.
         */
        NORMAL, HEART, NONE
    }

    /**
     * Screen coordinates of the heart image as x then y; only HEART stages bind heartImage.
     */
    public int[] getHeartLocation() {
        int[] location = new int[2];
        heartImage.getLocationOnScreen(location);
        return location;
    }

    // 设置窗体全收屏和取消全屏
    private void setFullScreen(boolean bool) {
        // The shared static flag is updated before any window flag changes.
        stageVisible = bool;
        // Entering clears force-not-fullscreen and sets fullscreen and no-limits; leaving reverses
        // each of the three.
        if (bool) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

}
