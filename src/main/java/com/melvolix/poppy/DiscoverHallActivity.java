/*
 * Shows a 3x3 grid of image squares and reloads it when the user taps the shake button or shakes
 * the device. onCreate maps the saved hall filter state to genderParam, builds the views and asks
 * DiscoverManager to load images. showSquares either creates nine SquareLetterView children or,
 * once nine exist, rebinds and flips them. The `loading` flag and the heart stage's visibility
 * block overlapping loads. When a square finishes being watched, its owner id becomes the target
 * of flower and bad-review requests. The accelerometer listener is registered in onResume and
 * removed in onPause, onStop and onDestroy.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvolix.poppy.adapter.FragmentTabController;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.DeviceUtils;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.DiscoverManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.model.StateHolder;
import com.melvolix.poppy.widget.ActionSheet;
import com.melvolix.poppy.widget.FlipAnimation;
import com.melvolix.poppy.widget.LetterStageView;
import com.melvolix.poppy.widget.SquareLetterView;
import com.melvolix.poppy.widget.guide.ImageHintGuide;
import com.melvolix.poppy.widget.guide.MultiHighlightGuide;
import com.melvolix.poppy.widget.guide.UserGuideManager;

import java.util.ArrayList;

/**
 * 大厅图片列表
 */
public class DiscoverHallActivity extends BaseActivity implements SensorEventListener,SquareLetterView.SquareLetterChangeListener {
    private ImageButton cameraButton;
    ImageView filterGenderImage;
    private LinearLayout filterCell;
    private RelativeLayout squareLayout;
    private LetterStageView heartView;
    private ImageButton shakeButton;
    private ImageButton flowerX1Button, flowerX10Button;
    ImageButton badButton;
    /**
     * handlerTipsView is hidden and commentView shown once a square has been watched, in
     * onWatchEnd.
     */
    private View handlerTipsView,commentView;

    private Handler uiHandler;
    private DiscoverManager hallApi;
    private UserManager giftManager;

    /**
     * squareWidth and squareHeight are set once by computeSquareSize and used only when the grid
     * is first built; squareGap is 0, so neighbouring squares touch.
     */
    private int squareWidth;
    private int squareHeight;
    private int squareGap;

    private SensorManager sensorManager;
    private Vibrator vibrator;
    /**
     * Accelerometer reading from the first sample of a pair in onSensorChanged; the next accepted
     * sample is compared against it.
     */
    private double lastX, lastY, lastZ;

    /**
     * Set to true before each loadImage request; loadShakeResults returns early while it is true.
     */
    boolean loading = false;
    /**
     * Compared with the scaled change in axis sum computed in onSensorChanged; larger values need
     * a harder shake.
     */
    private int shakeThreshold = 3000;
    /**
     * 0 means no baseline sample is stored; otherwise it holds the time of the stored baseline
     * sample.
     */
    private long lastShakeTime = 0;

    StateHolder userProfile;

    /**
     * "female", "male" or "" derived from hallState in initData, and passed to every loadImage
     * call.
     */
    String genderParam = "";

    /**
     * ownerId of the last watched square; 0 means nothing has been watched yet, so flower and
     * bad-review actions only show a toast.
     */
    private long selectedLetterId = 0;

    @Override
    public void onResume() {
        super.onResume();
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Child index 4 is the middle cell of the 3x3 grid (row 1, column 1 gives 1*3+1). The grid
     * must already be built, or getChildAt returns null.
     */
    final void animateCenterSquare() {
        UserGuideManager guideDispatcher = new UserGuideManager(this, new View[]{squareLayout.getChildAt(4)});
        guideDispatcher.showOverlay(new ImageHintGuide(getApplicationContext()));
    }

    /**
     * A single overlay highlights the given view together with the shake button.
     */
    void animateShakeButton(View view) {
        UserGuideManager  guideDispatcher = new UserGuideManager(this, new View[]{view, shakeButton});
        guideDispatcher.showOverlay(new MultiHighlightGuide(getApplicationContext()));
    }

    /**
     * The listener is removed in onPause, onStop and onDestroy, so whichever of them runs takes it
     * off.
     */
    public void onStop() {
        sensorManager.unregisterListener(this);
        super.onStop();
    }

    public void onPause() {
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * The menu key opens the camera menu; returning true consumes the event so the default menu
     * handling does not run.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showCameraMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void onDestroy() {
        LogUtils.logDebug("DiscoverHallActivity", "hall onDestroy");
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;

        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastShakeTime;
        // Samples within 100 ms of the stored time are dropped. When lastShakeTime is 0 the
        // difference is the whole clock value, so the baseline sample always passes.
        if(diffTime<=100)return;

        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        if(lastShakeTime>0){
            double speed = Math.abs(x + y + z - lastX - lastY - lastZ)/ diffTime + 0.0;
            speed = speed* 10000;
            if (speed > shakeThreshold) {
                loadShakeResults(true);
                com.umeng.a.f.a(this, "V4_Discover_Hall_Shake", "movement");
            }
            // Reset on both outcomes, so the next accepted sample starts a new pair instead of
            // reusing the old baseline.
            lastShakeTime = 0;
        }else{
            lastX = x;
            lastY = y;
            lastZ = z;
            lastShakeTime = currentTime;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before setupGenderAndLoad, which reads userProfile, genderParam and
        // hallApi. initViews must also come first, because setupGenderAndLoad updates
        // filterGenderImage.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_hall_layout);
        initData();
        initViews();
        setupGenderAndLoad();
    }

    private void initData(){
        uiHandler = new Handler();
        hallApi = new DiscoverManager(this);
        giftManager = new UserManager(this);
        userProfile = StateHolder.getInstance(this);

        genderParam = "";
        // Any hallState other than 0, 1 or 2 leaves genderParam empty, the same as state 2.
        switch (userProfile.hallState){
            case 0:
                genderParam = "female";
                break;
            case 1:
                genderParam = "male";
                break;
            case 2:
                genderParam = "";
                break;
        }
    }

    private void initViews(){
        filterCell = (LinearLayout) findViewById(R.id.filter_cell);
        filterGenderImage = (ImageView) findViewById(R.id.filter_gender_image);
        shakeButton = (ImageButton) findViewById(R.id.hallShake);
        squareLayout = (RelativeLayout) findViewById(R.id.squareLayout);

        // The heart stage is created in code, added over the hall root and passed to every
        // SquareLetterView. While it is shown, loadShakeResults refuses to load.
        heartView = new LetterStageView(this, LetterStageView.StageStyle.HEART);
        ((ViewGroup) findViewById(R.id.hallRoot)).addView(heartView);

        flowerX1Button = (ImageButton) findViewById(R.id.flowerx1_btn);
        flowerX10Button = (ImageButton) findViewById(R.id.flowerx10_btn);
        badButton = (ImageButton) findViewById(R.id.bad_btn);

        handlerTipsView = findViewById(R.id.hall_handler_tips_view);
        commentView = findViewById(R.id.hall_comment_view);

        // Square sizes must be known before showSquares builds the grid with them.
        computeSquareSize(5);

        shakeButton.setOnClickListener(new ShakeClickListener());

        cameraButton = (ImageButton) findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(new HallRefreshClickListener(this));
        filterCell.setOnClickListener(new HallFilterClickListener(this));

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

    }

    private class ShakeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            loadShakeResults(false);
            com.umeng.a.f.a(DiscoverHallActivity.this,"V4_Discover_Hall_Shake","button");
        }
    }

    /**
     * Width is split into three columns after a 2 dp offset on each side; height into three rows
     * after a 185 dp margin (233 dp on large layouts). Example at 3 px/dp on 1080x1920:
     * (1080-12)/3 = 356 px wide, (1920-555)/3 = 455 px high.
     */
    private void computeSquareSize(int offset) {
        // adjust these value to change the look of squares
        squareGap = 0;
        int squareMaskOffsetX = ScreenUtils.dpToPx(getResources(), 2);

        int defaultMarginHeight = ScreenUtils.dpToPx(getResources(), 185);
        if(DeviceUtils.isLargeLayout()) defaultMarginHeight = ScreenUtils.dpToPx(getResources(), 233);

        Point point = ScreenUtils.getScreenSize(this);
        // calculate a square's width and height
        squareWidth = (point.x- squareMaskOffsetX*2 - squareGap * (3 + 1))/ 3;
        squareHeight = (point.y - squareGap * 3 - defaultMarginHeight)/ 3;
    }

    /**
     * 根据性别筛选显示图标并加载数据
     */
    private void setupGenderAndLoad() {
        if(userProfile.hallState == 2){
            filterGenderImage.setVisibility(View.GONE);
        }else if(userProfile.hallState == 1){
            filterGenderImage.setVisibility(View.VISIBLE);
            filterGenderImage.setImageResource(R.drawable.icon_male_select);
        }else{
            filterGenderImage.setVisibility(View.VISIBLE);
            filterGenderImage.setImageResource(R.drawable.general_icon_female_white);
        }
        // loading is set before the request, so a shake during the initial load is ignored.
        loading = true;
        showProgress("正在加载数据,请稍后");
        hallApi.loadImage(genderParam, new HallLoadCallback(this));
    }

    /**
     * Vibrates for 500 ms only when a physical shake triggered the load. The progress dialog
     * appears only when the tab controller's current index is 0. Uses a different callback from
     * the initial load.
     */
    void loadShakeResults(boolean shakeAnimation) {
        if (loading || heartView.isStageShown()) return;
        if (shakeAnimation) {
            vibrator.vibrate(500);
        }
        loading = true;
        if (FragmentTabController.currentIndex == 0) showProgress("正在奋力摇，请稍候…");
        hallApi.loadImage(genderParam, new HallLoadCallbackDeferred(this));
    }

    void showSquares(ArrayList list) {
        // Nine children means the grid already exists: existing views are rebound and flipped
        // instead of added again. The list must hold at least nine items, or get throws.
        if (squareLayout.getChildCount() == 9) {
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 3; ++j) {
                    SquareLetter square = (SquareLetter) (list.get(i * 3 + j));
                    SquareLetterView squareView = (SquareLetterView) (squareLayout.getChildAt(i * 3 + j));
                    squareView.resetState(square, SquareLetterView.SpaceType.HALL);
                    // Even indices flip toward +90 degrees and odd ones toward -90, so
                    // neighbouring cells turn in opposite directions.
                    if ((i * 3 + j) % 2 == 0) {
                        flipSquare(squareView, square, 0.0f, 90.0f);
                    } else {
                        flipSquare(squareView, square, 0.0f, -90.0f);
                    }
                }
            }
        } else {
            int squareMaskOffsetX = ScreenUtils.dpToPx(getResources(), 2);
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 3; ++j) {

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(squareWidth, squareHeight);
                    // Example: column j=2, width 356 px, gap 0, offset 6 px gives leftMargin = 0 +
                    // 356*2 + 6 = 718 px.
                    layoutParams.leftMargin = squareGap + (squareWidth + squareGap) * j + squareMaskOffsetX;
                    layoutParams.topMargin = squareGap + (squareHeight + squareGap) * i + squareMaskOffsetX;


                    SquareLetter square = (SquareLetter) (list.get(i * 3 + j));
                    SquareLetterView squareView = new SquareLetterView(this, heartView, SquareLetterView.SpaceType.HALL);
                    squareView.setOnSquareLetterChangeListener(this);
                    squareView.bindLetter(square, SquareLetterView.SpaceType.HALL);
                    squareLayout.addView(squareView, layoutParams);
                }
            }
        }



        // Runs one second after the squares are set up, on both the build and the rebind path.
        uiHandler.postDelayed(new HallStartRunnable(this), 1000);
    }

    public void flipSquare(SquareLetterView squareView, SquareLetter square, float fromAngle, float endAngle) {
        // The pivot is the view's current centre; it is 0,0 if the view has not been laid out yet.
        final float centerX = squareView.getWidth() / 2.0f;
        final float centerY = squareView.getHeight() / 2.0f;

        FlipAnimation flip = new FlipAnimation(fromAngle, endAngle, centerX, centerY, 20.0f, true, 2);

        // Math.random()*200+100 lies in [100, 300), so after the int cast each half flip lasts 100
        // to 299 ms.
        final int half_duration = (int) (Math.random() * 200 + 100);

        flip.setDuration(half_duration);
        // fillAfter keeps the square edge-on at ±90 degrees until the second half starts from the
        // opposite angle.
        flip.setFillAfter(true);
        flip.setInterpolator(new AccelerateInterpolator());

        flip.setAnimationListener(new FlipAnimationListener(squareView, square, half_duration, endAngle));
        squareView.startAnimation(flip);

    }

    void showGenderFilter() {
        ActionSheet actionSheet = new ActionSheet(this, filterCell);
        actionSheet.setTitle("筛选：性别");
        actionSheet.addItem("只看女", new HallFilterFemaleClickListener(this));
        actionSheet.addItem("只看男", new HallFilterMaleClickListener(this));
        actionSheet.addItem("全部", new HallFilterAllClickListener(this));
        actionSheet.show();
    }

    void showCameraMenu() {
        ActionSheet actionSheet = new ActionSheet(this, filterCell);
        actionSheet.setTitle(getString(R.string.hall_camera_button_alert_title));
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_video), new HallRecordVideoClickListener(this));//录制视频
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_camera), new HallShootClickListener(this));//拍摄图片
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_album), new HallAlbumClickListener(this));
        actionSheet.show();
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Results for request code 0 return before logging and before the image count changes.
        if(reqCode == 0) return;
        LogUtils.logDebug(className,"onActivityResult");
        // Success is the result code 200, not RESULT_OK. It adds one image to the user's count.
        if (resCode == 200) {
            showToast("发送成功");
            giftManager.addImages(1);
        }
    }


    /**
     * @param view
     */
    public void onClickSendFlower(View view) {
        sendFlowers(1);
    }

    /**
     * @param view
     */
    public void onClickSendFlower10(View view) {
        sendFlowers(10);
    }

    /**
     * 差评-大厅
     *
     * @param view
     */
    public void onClickDisapprove(View view) {
        // A bad review is sent only while badButton is not selected; onWatchStart clears that
        // state for each new watch.
        if(selectedLetterId == 0){
            showToast("你还没有看图");
        }else if(!badButton.isSelected()){
            hallApi.sendBadReceipt(selectedLetterId+"",new HallSelectedCallback(this));
        }
    }

    //送花
    public void sendFlowers(int count){
        if(selectedLetterId == 0){
            showToast("你还没有看图");
        }else{
            // The id is sent as a string, and the same count goes to both the request and its
            // callback.
            hallApi.sendFlowers(selectedLetterId + "", count, new HallFlowerSendCallback(this, count));
        }
    }

    @Override
    public void onWatchStart(SquareLetterView v) {
        // Starting a new watch clears the bad-review button, so the next square can be rated
        // again.
        badButton.setSelected(false);
    }

    @Override
    public void onWatchUpdate(SquareLetterView v) {

    }

    @Override
    public void onWatchEnd(SquareLetterView v) {
        // Swaps the tips view for the comment view and makes this square's owner the flower and
        // bad-review target. An update task runs one second later.
        handlerTipsView.setVisibility(View.GONE);
        commentView.setVisibility(View.VISIBLE);
        selectedLetterId = v.getSletter().ownerId;
        uiHandler.postDelayed(new HallImageUpdateTask(this,v), 1000);
    }

    /**
     * The constructor's fromAngle receives the first half's end angle. onAnimationEnd negates it,
     * so a flip that ended at +90 continues from -90, and the reverse. Posting to the view queues
     * the second half instead of starting it inside the end callback.
     */
    private final class FlipAnimationListener implements Animation.AnimationListener {

        private SquareLetterView square;
        private SquareLetter letter;
        private int duration;
        private float startAngle;

        public FlipAnimationListener(SquareLetterView square, SquareLetter letter, int half_duration, float fromAngle) {
            this.square = square;
            this.letter = letter;
            this.duration = half_duration;
            this.startAngle = fromAngle;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            square.post(new FlipRunnable(square, letter, duration, startAngle * -1f));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Draws the new letter while the square is edge-on, then rotates it from startAngle back to 0
     * with the same duration. A full flip therefore takes 200 to 598 ms.
     */
    private final class FlipRunnable implements Runnable {

        private SquareLetterView square;
        private SquareLetter letter;
        private int duration;
        private float startAngle;

        public FlipRunnable(SquareLetterView square, SquareLetter letter, int half_duration, float fromAngle) {
            this.square = square;
            this.letter = letter;
            this.duration = half_duration;
            this.startAngle = fromAngle;
        }

        public void run() {
            this.square.renderLetter();
            final float centerX = square.getWidth() / 2.0f;
            final float centerY = square.getHeight() / 2.0f;
            FlipAnimation flip = new FlipAnimation(startAngle, 0.0f, centerX, centerY, 20.0f, false, 2);
            flip.setDuration(duration);
            flip.setFillAfter(true);
            flip.setInterpolator(new AccelerateInterpolator());
            square.startAnimation(flip);
        }
    }

}
