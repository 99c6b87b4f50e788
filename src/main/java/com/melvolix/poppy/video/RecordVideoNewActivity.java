/*
 * Records a square clip in portrait while the user holds the preview. RecordThread builds and
 * starts the FFmpeg recorder in the background. onResume opens the camera, picks a preview size
 * and adds a CameraPreview whose onPreviewFrame timestamps frames and hands them to a
 * FrameEncodeThread only while recording and touching. Press and release pause and resume: timers
 * subtract paused time so timestamps stay continuous, and the audio recorder starts and pauses
 * writing in step. onPause releases camera, recorder and wake lock; the next button starts audio
 * encoding, and result 800 from the next screen is forwarded to the caller.
 */
package com.melvolix.poppy.video;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_core.IplImage;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.ToastUtil;
import com.melvolix.poppy.lib.StoragePaths;
import com.melvolix.poppy.video.recorder.AudioEncoderManager;
import com.melvolix.poppy.video.recorder.AudioRecorder;
import com.melvolix.poppy.video.recorder.FrameEncodeThread;
import com.melvolix.poppy.video.recorder.TimedFrame;
import com.melvolix.poppy.widget.PopupHelper;
import com.melvolix.poppy.widget.video.RecordProgressBar;

import ffmpeg.FFmpegRecorder;
import ffmpeg.FFmpegUtils;
import ffmpeg.RecorderSettings;
import ffmpeg.SavedFrames;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 视频录制页面：竖屏
 */
public class RecordVideoNewActivity extends BaseActivity implements OnClickListener, OnTouchListener {

    static {
        // Native libraries load once when the class initialises, before any recorder or IplImage
        // is created.
        NativeLoader.load();
    }

    /**
     * Written on RecordThread and read from UI and preview callbacks, hence volatile; null before
     * prepareRecorder runs and after releaseRecorder.
     */
    private volatile FFmpegRecorder recorder;
    AudioRecorder videoRecorder;
    AudioEncoderManager audioRecorder;
    /**
     * Created on the first recorded frame and cleared in onPause, so after a resume a new one is
     * built around the new recorder.
     */
    FrameEncodeThread frameProcessor;

    private CameraPreview preview;
    private ImageButton backButton = null;
    private ImageButton flashButton = null;
    private ImageButton switchCameraButton = null;
    RecordProgressBar progressBar;
    private View tipLayout;
    private View menuLayout;
    View animationArea;
    private View leftAnimationView, rightAnimationView;
    ImageView nextImage;
    private TextView tipTitle, tipSubtitle;
    private ViewGroup previewContainer;
    private WakeLock wakeLock;
    private Camera camera;

    private boolean touching = false;
    private boolean recording = false; // 录制状态
    private boolean maxDurationReached = false;// 是否已达到最大时间
    private boolean flashOn = false; // 是否已打开闪光灯

    /**
     * Zero-length array used as the monitor around onPreviewFrame's frame handling, so those
     * frames are handled one at a time.
     */
    private final int[] frameLock = new int[0];
    /**
     * Running timestamp in microseconds: the larger of the previous value plus one frame interval
     * and the latest frame's timestamp. resetTimers sets it back to 0.
     */
    private volatile long lastFrameTime = 0;
    private int frameRate = 16;
    /**
     * Microseconds per frame, set in prepareRecorder; at 16 fps it is 1,000,000 / 16 = 62,500.
     */
    private long frameIntervalUs = 0;

    private opencv_core.IplImage frameImage = null;
    private Camera.Parameters cameraParameters = null;
    private boolean previewing = false;

    /**
     * -1 until openCamera finds a camera with the wanted facing; while it stays -1 the default
     * camera is opened.
     */
    private int cameraId = -1;
    /**
     * -1 lets configureCamera pick 640x480 or the middle size; a set value is clamped to the last
     * available size.
     */
    private int previewSizeIndex = -1;// 相机使用第index个尺寸
    private int cameraFacing = 0; // 0是后置摄像头，1是前置摄像头
    private int previewWidth = 480;
    /**
     * Screen width in pixels, read in onCreate; the animation area's height and the menu's top
     * margin use it so both line up with a screen-wide square.
     */
    private int screenWidth2 = 480;
    private int previewHeight = 480;
    /**
     * Side of the square frames: the smaller preview dimension, e.g. 480 for a 640x480 preview.
     */
    int squareSize = 0;

    private long startTime = 0; // 开始的时间
    private boolean firstFrame = true; // 是否是第一帧
    private long pausedSegment = 0;
    /**
     * Sum in ms of the gaps between a release and the next press; subtracting it from elapsed time
     * gives timestamps without the pauses.
     */
    private long totalPausedTime = 0;
    private long pauseStartTime = 0; // 最新开始暂停的时间
    /**
     * Time of the last release, set once per press in stopRecording; the next press measures its
     * pause from here.
     */
    private long stopTime = 0;
    private long recordedTime = 0;
    /**
     * Once recordedTime reaches this 6000 ms, onPreviewFrame sets maxDurationReached.
     */
    private int maxDurationMs = 1000 * 6; // 录制时长

    private CameraInfo cameraInfo = new CameraInfo();
    // 临时文件名称
    String videoFileName;
    // 临时合并后的文件
    String videoOutputName;
    // 临时封面
    String thumbFileName;
    private PopupHelper loadingDialog = null;
    // 标记Activity可见状态
    private boolean activityVisible = false;
    // 显示动画
    private Animation leftAnimation = null;
    private Animation rightAnimation = null;
    RecordVideoSource.RecordSourceType recordFrom;

    /**
     * Intent data is read first because the temporary file names are built from the recording
     * source; the guide is shown full screen.
     */
    protected void initialize() {
        // 获取录制类型
        readIntentData();
        // 绑定View
        bindViews();
        // 显示屏幕动画
        layoutAnimationArea();
        // 显示引导页面
        GuideHelper.show(this, GuideHelper.GuideType.RECORD_VIDEO, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen is set before super.onCreate and the content view. The screen width is
        // captured here because layoutAnimationArea and setupPreview size views from it.
        ScreenUtils.setFullScreen(this);
        screenWidth2 = ScreenUtils.getScreenSize(this).x;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video_new);

        initialize();
        activityVisible = true;
        // 开始初始化视频录制器
        new RecordThread(this).start();
    }

    @Override
    public void onResume() {
        // Timers restart from zero on every resume, and the camera is reopened because onPause
        // released it.
        resetTimers();
        setupPreview();
        // activityVisible is true from onCreate until the first onPause, so a CleanupThread starts
        // only when resuming after a pause, not on first launch.
        if (!activityVisible) {
            new CleanupThread(this).start();
        }
        // The screen-bright wake lock is held only between resume and pause, keeping the display
        // on while this screen is active.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getSimpleName());
            wakeLock.acquire();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityVisible = false;
        firstFrame = false;
        // video recorder

        recording = false;
        // Clearing recording and releasing the camera stop new frames from being recorded.
        // releaseRecorder then stops the encoder, and frameProcessor is cleared so the first frame
        // after resume builds a fresh one.
        if (preview != null) {
            preview.stopPreviewing();
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
        }
        camera = null;
        frameProcessor = null;
        releaseRecorder();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onRestart() {
        // Returning to a stopped activity replays the opening cover animation.
        showAnimationArea();
        super.onRestart();
    }

    private void readIntentData() {
        recordFrom = (RecordVideoSource.RecordSourceType) getIntent().getSerializableExtra("KEY_RECORD_VIDEO_FROM");
        // The raw recording goes to the temporary path and the result to the video path; the
        // thumbnail name is the temporary name with dots replaced by underscores plus a suffix.
        videoFileName = AppUtils.getTempVideoPath(recordFrom) + ".mp4";
        videoOutputName = AppUtils.getVideoFilePath(recordFrom) + ".mp4";
        thumbFileName = videoFileName.replace(".", "_") + " _thumb";
    }

    private void bindViews() {
        progressBar = (RecordProgressBar) findViewById(R.id.progressbar);
        progressBar.setProgressEnabled(true);
        // 下一步按钮
        nextImage = (ImageView) findViewById(R.id.img_next);
        nextImage.setOnClickListener(this);
        nextImage.setVisibility(View.GONE);
        // 切换摄像头、返回、闪光灯
        backButton = (ImageButton) findViewById(R.id.button_back);
        flashButton = (ImageButton) findViewById(R.id.button_switch_flash);
        switchCameraButton = (ImageButton) findViewById(R.id.button_switch_camera);
        backButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        // 初始化提示文本
        tipLayout = findViewById(R.id.tipLayout);
        tipTitle = (TextView) tipLayout.findViewById(R.id.textView1);
        tipSubtitle = (TextView) tipLayout.findViewById(R.id.textView2);
        // Starts with tip 0, the hold-to-record hint.
        updateTip(0);
        previewContainer = (ViewGroup) findViewById(R.id.previewLayout);
        menuLayout = findViewById(R.id.menuLayout);
    }

    /**
     * 对开始录制动画进行布局
     */
    private void layoutAnimationArea() {
        animationArea = findViewById(R.id.animationLayoutArea);
        leftAnimationView = findViewById(R.id.animationViewLeft);
        rightAnimationView = findViewById(R.id.animationViewRight);
        // The cover area is a square as tall as the screen is wide.
        animationArea.getLayoutParams().height = screenWidth2;

        // Each sliding half is half the width plus 7dp, so the halves overlap in the middle, while
        // the background halves are exactly half. For example, 1080px at density 3 gives 540 + 21
        // = 561px per half.
        int temp = (screenWidth2 >> 1);
        temp += ScreenUtils.dpToPx(getResources(), 7);
        leftAnimationView.getLayoutParams().width = temp;
        rightAnimationView.getLayoutParams().width = temp;
        findViewById(R.id.leftBgView).getLayoutParams().width = (screenWidth2 >> 1);
        findViewById(R.id.rightBgView).getLayoutParams().width = (screenWidth2 >> 1);
        showAnimationArea();
    }

    /**
     * 显示开始录制动画
     */
    private void showAnimationArea() {
        animationArea.setVisibility(View.VISIBLE);
        // Posts UiRefreshRunnable to run one second later on the UI thread through the view's
        // queue.
        animationArea.postDelayed(new UiRefreshRunnable(this), 1000);
    }

    /**
     * Slides the two halves apart over 800 ms, loading each animation once and reusing it. Only
     * the left animation has a listener, which hides the area when it ends; both start together
     * and last the same time.
     */
    final void playOutAnimation() {
        animationArea.setVisibility(View.VISIBLE);
        if (leftAnimation == null) {
            leftAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.out_to_left);
            leftAnimation.setDuration(800);
            leftAnimation.setAnimationListener(new LeftAnimationListener(this));
        }
        if (rightAnimation == null) {
            rightAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.out_to_right);
            rightAnimation.setDuration(800);
        }
        leftAnimationView.startAnimation(leftAnimation);
        rightAnimationView.startAnimation(rightAnimation);
    }

    /**
     * 开启预览
     */
    private void setupPreview() {
        // indexOfChild returns -1 when the preview isn't attached, so the old preview is removed
        // only when it sits at index 0, where the previous call put it.
        int index = previewContainer.indexOfChild(preview);
        if (index == 0) {
            previewContainer.removeViewAt(index);
        }
        // openCamera builds a new CameraPreview, which also loads cameraParameters, so
        // configureCamera must come after it.
        openCamera();
        if (camera == null) {
            return;
        }
        configureCamera();

        int width = screenWidth2;
        // Height relates to the screen width as previewWidth does to previewHeight: a 640x480
        // preview on a 1080px screen gives 1080 * 640 / 480 = 1440px.
        int height = (int) (screenWidth2 * (previewWidth / (previewHeight * 1.0f)));
        android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        // 设置菜单和tip_layout的位置
        MarginLayoutParams mParam = (MarginLayoutParams) menuLayout.getLayoutParams();
        // The menu starts right below a screen-wide square, matching the square animation area.
        mParam.topMargin = width;
        // Index 0 keeps the preview beneath the container's other children and is where the
        // removal above looks for it.
        previewContainer.addView(preview, 0, params);
        previewContainer.setOnTouchListener(this);
    }

    /**
     * 改变摄像头数据
     */
    private void openCamera() {
        try {
            // 根据当前的cameraface运行结果camera数据
            if (VERSION.SDK_INT > 8) {
                int n = Camera.getNumberOfCameras();
                CameraInfo c = new CameraInfo();
                // The loop doesn't stop at the first match, so the last camera with the wanted
                // facing wins; if none match, cameraId keeps its previous value.
                for (int i = 0; i < n; i++) {
                    Camera.getCameraInfo(i, c);
                    if (c.facing == cameraFacing) {
                        cameraId = i;
                    }
                }
            }
            //释放以前的camera
            stopPreview();
            // The previous camera is stopped and released before opening, since a camera can be
            // held by only one client at a time.
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
            // open the camera
            if (cameraId >= 0) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }

            if (camera == null) {
                finish();
            }
            // 创建一个camerapreview
            preview = new CameraPreview(this);
        } catch (Exception e) {
            // On any failure the camera is released and cleared and the activity finishes.
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
            finish();
        }
    }

    /**
     * 更新提示语
     */
    private void updateTip(int what) {
        // Codes: 0 is the first hint, 1 is shown while the screen is held, and 3 appears after a
        // release; any other value hides the tip.
        if (what == 0) {
            tipTitle.setText("按住");
            tipSubtitle.setText("屏幕开始拍摄");
        } else if (what == 1) {
            tipTitle.setText("松开");
            tipSubtitle.setText("暂停");
        } else if (what == 3) {
            tipTitle.setText("按住");
            tipSubtitle.setText("屏幕继续拍摄");
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 释放录制资源
     */
    final void releaseRecorder() {
        // stop precedes release; a FrameRecorder exception is printed and the rest of the teardown
        // still runs.
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
        frameImage = null;
        recorder = null;

        // videoRecorder holds the AudioRecorder singleton and audioRecorder an
        // AudioEncoderManager. Both are released and cleared, and the progress bar is stopped.
        if (videoRecorder != null) {
            videoRecorder.release();
        }
        videoRecorder = null;
        progressBar.setProgressState(RecordProgressBar.ProgressState.STOP);
        if (audioRecorder != null) {
            audioRecorder.release();
        }
        audioRecorder = null;
    }

    public void stopPreview() {
        if (previewing && camera != null) {
            previewing = false;
            camera.stopPreview();
        }
    }

    /**
     * 初始化录制视频的引擎
     */
    final void prepareRecorder() {
        // 获取录制参数配置信息
        RecorderSettings settings = FFmpegUtils.getRecorderSettings(1);
        // Runs on RecordThread, which is why the progress reset at the end is sent back to the UI
        // thread.
        frameRate = settings.getFrameRate();
        frameIntervalUs = 1000000L / frameRate;
        // 根据配置信息生成录制引擎
        File file = new File(videoFileName);
        // Parent directories are created and any old file at the path is deleted before the
        // recorder opens it.
        File parentFile = file.getParentFile();
        if (!parentFile.exists() || !parentFile.isDirectory()) {
            parentFile.mkdirs();
        }
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        // Built at 480x480. configureCamera replaces the image size with the preview size only if
        // it runs after this line, since the two run on different threads.
        recorder = new FFmpegRecorder(videoFileName, 480, 480, 1);

        recorder.setFormat(settings.getFormat());
        recorder.setSampleRate(settings.getSampleRate());
        recorder.setFrameRate(settings.getFrameRate());
        recorder.setVideoCodec(settings.getVideoCodec());
        recorder.setVideoQuality(settings.getVideoQuality());
        recorder.setAudioQuality(settings.getVideoQuality());
        recorder.setAudioCodec(settings.getAudioCodec());
        recorder.setVideoBitrate(settings.getVideoBitrate());
        recorder.setAudioBitrate(settings.getAudioBitrate());
        // 初始化音频录制模块
        videoRecorder = AudioRecorder.getInstance();
        runOnUiThread(new ResetProgressRunnable(this));
    }

    /**
     * 启动录制视频
     */
    public void startRecorder() {
        try {
            // If recorder.start throws, prepareRecording is skipped and the exception is printed;
            // onTouch later retries preparation when writing fails.
            recorder.start();
            videoRecorder.prepareRecording(false);

        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始录像计时器
     */
    private void startRecordingTimers(boolean resume) {
        // Called on the first press only, since recording stays true until onPause. It zeroes the
        // pause bookkeeping and marks the next frame as first so a thumbnail is saved.
        resetTimers();
        startTime = System.currentTimeMillis();
        recording = true;
        pausedSegment = 0;
        totalPausedTime = 0;
        firstFrame = true;
    }

    /**
     * 重置计时器
     */
    private void resetTimers() {
        startTime = 0;
        pauseStartTime = 0;
        stopTime = 0;
        recordedTime = 0;
        lastFrameTime = 0;
    }

    /**
     * 配置手机相机
     */
    private void configureCamera() {
        Size size = null;
        List<Camera.Size> sizes = FFmpegUtils.getPreviewSizes(camera);
        if (sizes != null && sizes.size() > 0) {
            // Sizes are sorted by FFmpegUtils' comparator, so which size is the middle one depends
            // on that order.
            Collections.sort(sizes, new FFmpegUtils.CameraSizeComparator());
            if (previewSizeIndex == -1) {
                // With no chosen index, 640x480 is preferred; otherwise the middle of the sorted
                // list is used, e.g. 7 sizes give index 3.
                boolean exist = false;
                for (int i = 0; i < sizes.size(); i++) {
                    Size s = sizes.get(i);
                    if (s != null && s.width == 640 && s.height == 480) {
                        size = s;
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    int index = sizes.size() / 2;
                    if (index >= sizes.size()) {
                        index = sizes.size() - 1;
                    }
                    size = sizes.get(index);
                }
            } else {
                if (previewSizeIndex >= sizes.size()) {
                    previewSizeIndex = sizes.size() - 1;
                }
                size = sizes.get(previewSizeIndex);
            }
            if (size != null) {
                previewWidth = size.width;
                previewHeight = size.height;
                // The chosen size goes into cameraParameters here but reaches the camera only with
                // setParameters at the end.
                cameraParameters.setPreviewSize(previewWidth, previewHeight);
                if (recorder != null) {
                    recorder.setImageWidth(previewWidth);
                    recorder.setImageHeight(previewHeight);
                }
            }
        }
        squareSize = previewWidth;
        if (previewWidth > previewHeight) {
            squareSize = previewHeight;
        }
        // Holds one square frame with 8-bit depth and 2 channels; onPreviewFrame records nothing
        // while it is null.
        frameImage = IplImage.create(squareSize, squareSize, opencv_core.IPL_DEPTH_8U, 2);

        // Newer versions get the orientation from FFmpegUtils and use continuous video focus when
        // supported; older ones use a fixed 90 degrees.
        if (VERSION.SDK_INT > 8) {
            camera.setDisplayOrientation(FFmpegUtils.getDisplayOrientation(this, cameraId));
            List<String> focusModes = cameraParameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains("continuous-video")) {
                cameraParameters.setFocusMode("continuous-video");
            }
        } else {
            camera.setDisplayOrientation(90);
        }

        camera.setParameters(cameraParameters);
    }

    /**
     * 开始保存通过camera捕获的帧
     */
    private void processPreviewFrame(byte[] data, Camera camera) {
        // Reads the live preview size and camera orientation, then saves the frame on a
        // SaveJpegThread so the preview callback doesn't wait. Called for the first frame after
        // the timers start.
        Camera.Parameters params = camera.getParameters();
        Size s = params.getPreviewSize();
        Camera.getCameraInfo(cameraFacing, cameraInfo);
        int orientation = (cameraInfo.orientation);
        SaveJpegThread saveThread = new SaveJpegThread(this, orientation, data, s, params);
        saveThread.start();
    }

    /**
     * 开启新的线程对视频进行合并
     */
    void encodeFrames(byte[] data) {
        // Each call starts a new MergeThread with the given data; nothing here waits for it to
        // finish.
        MergeThread cleanupThread = new MergeThread(this, data);
        cleanupThread.start();
    }

    @Override
    public void onBackPressed() {
        // super is called first, then the temporary video, thumbnail and output files are deleted.
        super.onBackPressed();
        // 删除临时视频和封面
        StoragePaths.deleteRecursively(videoOutputName);
        StoragePaths.deleteRecursively(thumbFileName);
        StoragePaths.deleteRecursively(videoFileName);
    }

    /**
     * 监听布局中各个控件的点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back: // 返回
                onBackPressed();
                break;
            case R.id.button_switch_flash: // 切换闪光灯
                // Flips flashOn, switches between off and torch, updates the icon, then pushes the
                // parameters to the camera.
                if (flashOn) {
                    flashOn = false;
                    cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    flashButton.setImageResource(R.drawable.camera_icon_flash_off_selector);
                } else {
                    flashOn = true;
                    cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    flashButton.setImageResource(R.drawable.camera_icon_flash_on_selector);
                }
                camera.setParameters(cameraParameters);
                break;
            case R.id.button_switch_camera: // 切换摄像头
                // setupPreview reopens the camera and rebuilds cameraParameters from it, so torch
                // mode is applied again when returning to the rear camera. The flash button is
                // hidden for the front camera.
                cameraFacing = (cameraFacing == CameraInfo.CAMERA_FACING_BACK ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK);
                setupPreview();
                if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
                    flashButton.setVisibility(View.GONE);
                    switchCameraButton.setImageResource(R.drawable.camera_icon_switch_font);
                } else {
                    switchCameraButton.setImageResource(R.drawable.camera_icon_switch_back);
                    flashButton.setVisibility(View.VISIBLE);
                    if (flashOn && camera != null) {
                        cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(cameraParameters);
                    }
                }
                break;
            case R.id.img_next: // 下一步，进行视频合成
                goToNext();
                break;
            default:
                break;
        }
    }

    final void goToNext() {
        // Below the progress bar's minimum mark, a toast asks for a longer clip. Otherwise a
        // progress dialog is shown and AudioEncodeThread starts the next stage.
        if (progressBar.getProgress() < progressBar.getMinSignProgress()) {
            ToastUtil.show(getApplicationContext(), "最少录制3秒");
        } else {
            showProgress("正在处理，请稍候…");
            AudioEncodeThread audioEncodeThread = new AudioEncodeThread(this);
            audioEncodeThread.start();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 保存开始、停止时间戳、总共录制时长,单位毫秒
                if (!recording) {
                    // The first press starts the timers.
                    startRecordingTimers(true);
                } else {
                    // Later presses measure the pause since the last release and add it to
                    // totalPausedTime. For example, a release at 5,000 ms and a press at 7,000 ms
                    // add 2,000 ms, so timestamps continue where they stopped.
                    pauseStartTime = System.currentTimeMillis();
                    pausedSegment = (pauseStartTime - stopTime) - (long) (1.0 / frameRate) * 1000L;
                    totalPausedTime += pausedSegment;
                }
                touching = true;
                progressBar.setProgressState(RecordProgressBar.ProgressState.START);
                // If writing fails, audio is prepared again and writing retried once; a second
                // failure propagates.
                try {
                    videoRecorder.startWriting();
                } catch (Exception e) {
                    videoRecorder.prepareRecording(false);
                    videoRecorder.startWriting();
                }

                updateTip(1);
                // The finish listener is set on each press and cleared in stopRecording, so
                // progress-end events act only while the screen is held.
                progressBar.setOnProgressFinishListener(new RecordProgressListener(this));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopRecording();
                break;
            default:
                break;
        }
        // Returning true consumes the down event so the matching up or cancel reaches this
        // listener.
        return true;
    }

    /**
     * 停止录制
     */
    final void stopRecording() {
        // Shows tip 3 (continue) once recording has begun, otherwise tip 0.
        if (recording) {
            updateTip(3);
        } else {
            updateTip(0);
        }
        if (videoRecorder != null) {
            videoRecorder.pauseWriting();
        }
        if (progressBar != null) {
            progressBar.setProgressState(RecordProgressBar.ProgressState.STOP);
            progressBar.setOnProgressFinishListener(null);
        }

        // touching guards stopTime so it is set once per press, even if stopRecording runs again
        // before the next press.
        if (touching) {
            touching = false;
            stopTime = System.currentTimeMillis();
        }
    }

    /**
     * 处理预览页面返回时的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 800 from the preview is passed back to the caller and the recorded audio held by
        // the AudioRecorder singleton is cleared.
        if (resultCode == 800) {
            setResult(800, data);
            // 对当前持有的静态变量进行清理
            AudioRecorder.getInstance().clearBuffer();
            finish();
        }
    }

    /**
     * Surface view that shows the camera preview and receives its frames. The constructor loads
     * the current camera's parameters into the shared cameraParameters and registers itself for
     * surface events and as the preview callback, so camera must be open before it is built.
     */
    class CameraPreview extends SurfaceView implements PreviewCallback, SurfaceHolder.Callback {

        private SurfaceHolder holder;

        public CameraPreview(Context context) {
            super(context);

            cameraParameters = camera.getParameters();
            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            holder = getHolder();
            holder.addCallback(this);
            // Push-buffer type is what older Android versions need for a camera preview surface;
            // newer ones set it automatically.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            camera.setPreviewCallback(this);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            try {
                if (camera != null) {
                    // Preview is stopped before the display is attached; if attaching fails, the
                    // camera is released and cleared.
                    stopPreviewing();
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException exception) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            if (camera != null) {
                // Preview restarts on every surface change, then a single autofocus runs with no
                // callback.
                if (previewing) {
                    camera.stopPreview();
                }
                startPreviewing();
                camera.autoFocus(null);// 自动对焦
            }

        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Surface will be destroyed when we return, so stop the preview.
            // Because the CameraDevice object is not a shared resource, it's
            // very
            // important to release it when the activity is paused.
            try {
                this.holder.addCallback(null);
                // Detaching the preview callback stops frames arriving after the surface is gone.
                if (camera != null) {
                    camera.setPreviewCallback(null);
                }
            } catch (RuntimeException e) {
                // The camera has probably just been released, ignore.
            }
        }

        public void startPreviewing() {
            // The previewing flag, shared with the outer stopPreview, keeps start and stop from
            // being issued twice.
            if (!previewing && camera != null) {
                previewing = true;
                camera.startPreview();
            }
        }

        public void stopPreviewing() {
            if (previewing && camera != null) {
                previewing = false;
                camera.stopPreview();
            }
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            long frameTime = 0L;

            // Microseconds since recording started, minus paused time. For example, start 10,000
            // ms, now 13,000 ms and paused 1,000 ms give 2,000,000 µs.
            frameTime = (System.currentTimeMillis() - totalPausedTime - startTime) * 1000;
            synchronized (frameLock) {
                SavedFrames tmpFrame = new SavedFrames(data, frameTime);
                // Frames are recorded only after recording has begun and while the screen is held;
                // all other frames are dropped.
                if (recording && touching) {
                    if (tmpFrame != null && tmpFrame.getData() != null) {
                        if (frameImage != null) {
                            // The first frame after the timers start also becomes the thumbnail.
                            if (firstFrame) {
                                firstFrame = false;
                                processPreviewFrame(data, camera);
                            }
                            // recordedTime is elapsed recording time in ms without pauses;
                            // reaching maxDurationMs sets maxDurationReached once.
                            recordedTime = System.currentTimeMillis() - startTime - totalPausedTime - (long) (1.0 / frameRate) * 1000L;
                            if (!maxDurationReached && recordedTime >= maxDurationMs) {
                                maxDurationReached = true;
                            }
                            // 使用时间戳保证视频录制正常，不然会遗漏一部分帧
                            lastFrameTime += frameIntervalUs;
                            // For example, with an interval of 62,500 and last 1,000,000, a frame
                            // at 1,040,000 gives 1,062,500, while a frame at 1,100,000 gives
                            // 1,100,000.
                            if (tmpFrame.getTimestamp() > lastFrameTime) {
                                lastFrameTime = tmpFrame.getTimestamp();
                            }

                            try {
                                // The encoder is built on the first recorded frame with the live
                                // preview size and the square size, sharing recorder and
                                // frameImage.
                                if (frameProcessor == null) {
                                    Camera.Size s = camera.getParameters().getPreviewSize();
                                    frameProcessor = new FrameEncodeThread(recorder, frameImage,
                                            s.width, s.height, squareSize, squareSize);
                                }
                                Camera.getCameraInfo(cameraFacing, cameraInfo);
                                int orientation = (cameraInfo.orientation);
                                // Each frame is paired with the camera's orientation before it is
                                // queued.
                                TimedFrame timedFrame = new TimedFrame(tmpFrame, orientation);
                                frameProcessor.enqueue(timedFrame);
                                frameProcessor.start();
                            } catch (Exception e) {
                                // Any exception is printed and the callback returns normally, so
                                // the preview keeps running.
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        }
    }

    // 开场动画结束后隐藏动画区域
    static class LeftAnimationListener implements Animation.AnimationListener {
        final RecordVideoNewActivity activity;

        LeftAnimationListener(RecordVideoNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.animationArea.setVisibility(View.GONE);
        }
    }
}
