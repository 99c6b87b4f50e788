/*
 * Shows a live camera preview drawn by GPUImage on a GLSurfaceView. The user can choose a color
 * filter, focus by touch or key, zoom by double tap, switch cameras, pick a flash mode and take a
 * picture, which is cropped to the screen, rotated and passed to PsActivity for editing. When the
 * settings ask for the system camera, or setup throws, it fires ACTION_IMAGE_CAPTURE instead and
 * runs the saved file through the same crop-and-rotate steps in onActivityResult. Shared fields
 * such as captureState, focusState, takingPicture, previewing and paused are written by the
 * lifecycle methods, the autofocus and picture callbacks and the handler, and isIdle reads them to
 * gate camera switching, parameter updates, the menu and back navigation. Finished bitmaps and the
 * chosen filter reach the editor through MApplication rather than the intent.
 */
package com.melvolix.poppy;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.MApplication;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.camera.CameraException;
import com.melvolix.poppy.lib.camera.CameraUtils;
import com.melvolix.poppy.lib.camera.FocusArea;
import com.melvolix.poppy.lib.camera.FocusIndicator;
import com.melvolix.poppy.lib.camera.FocusManager;
import com.melvolix.poppy.lib.camera.RotateLayout;
import com.melvolix.poppy.manager.ActivityStack;
import com.melvolix.poppy.manager.CameraHolder;
import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.widget.DoodleView;
import com.melvolix.poppy.widget.PopupHelper;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Turns off lint's NewApi check for the whole class; calls from newer API levels are guarded at
 * run time by Build.VERSION.SDK_INT tests such as the >8, >10 and <14 checks below.
 */
@SuppressLint("NewApi")
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
        View.OnTouchListener, FocusManager.FocusListener {

    private static final String TAG = "CameraActivity";
    /**
     * Values for captureState. autoFocus also writes STATE_FOCUS_START into captureState, so a
     * running focus makes the capture state non-idle as well.
     */
    private static final int STATE_PREVIEW_STOPPED = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_SNAPSHOT = 3;
    private static final int STATE_SMILING = 5;
    /**
     * Values for focusState. STATE_FOCUS_STARTSNAPSHOT marks a focus whose end should be followed
     * by a picture; the other three track a plain focus from start to result.
     */
    private static final int STATE_FOCUS_START = 11;
    private static final int STATE_FOCUS_STARTSNAPSHOT = 12;
    private static final int STATE_FOCUS_SUCCESS = 13;
    private static final int STATE_FOCUS_FAIL = 14;
    /**
     * focusState value meaning no focus is running or pending; isIdle requires it together with
     * captureState == STATE_IDLE.
     */
    private static final int FOCUS_NOT_STARTED = 0;
    /**
     * Values for smoothZoomState, which ZoomChangeListener uses to decide whether a stopped smooth
     * zoom must be continued toward targetZoom.
     */
    private static final int ZOOM_STOPPED = 0;
    private static final int ZOOM_START = 1;
    /**
     * Minimum gap in milliseconds between lastClickTime and a flash-button click for the click to
     * open or close the popup.
     */
    private static final int MIN_TIME_PERIOD = 200;
    /**
     * Request code for the album picker started from onClick; its result is forwarded to the
     * caller and the activity finishes.
     */
    private static final int CAMERA_RESULT = 0;
    /**
     * Request code whose result is forwarded and whose temporary "crop-temp" file is deleted in
     * onActivityResult.
     */
    private static final int CROP_RESULT = 1;

    /**
     * Static, so it lives with the class rather than one activity; set only by CameraErrorCallback
     * when the camera service reports CAMERA_ERROR_SERVER_DIED.
     */
    public static boolean mediaServerDied = false;

    /**
     * Acquired lazily for MediaStore.AUTHORITY by acquireMediaProvider and released and nulled in
     * onStop on the in-app camera path, so the next initialization acquires a fresh client.
     */
    private ContentProviderClient mediaProvider;
    private GLSurfaceView surfaceView;
    private FocusIndicator focusIndicator;
    private ToneGenerator toneGenerator;
    private GestureDetector gestureDetector;
    /**
     * previewing is set by startPreview and cleared by stopPreview, releaseCamera, onPause and
     * captureNow; paused is true from onPause to onResume and makes most callbacks return early;
     * initialized, set by initialize or setupFocus, selects first-time setup versus
     * reapplyCameraSettings.
     */
    private boolean previewing;
    private boolean paused;
    private boolean initialized;
    boolean captureIntent;
    private ContentResolver contentResolver;
    /**
     * Millisecond timestamps from System.currentTimeMillis, used only to compute the timing
     * figures logged by the focus and picture callbacks.
     */
    private long autoFocusStartTime;
    private long autoFocusEndTime;
    private long shutterStartTime;
    private long captureStartTime;
    private long shutterCallbackTime;
    private long rawCallbackTime;
    private long jpegCallbackTime;
    private int pictureCount;
    private String focusMode;
    public long autoFocusTime;//本次autofocus耗时
    private ImageButton albumButton;
    /**
     * Bound to surfaceView in onCreate; it draws the preview frames and applies the live filter
     * chosen in selectFilter.
     */
    private GPUImage gpuImageHelper;
    private CameraHolder cameraHolder;
    private AppSettings appSettings;
    /**
     * Copied from AppSettings.openCamera in onCreate; when true no layout is inflated and most
     * view fields stay null, which is why onResume and onStop test it.
     */
    private boolean useSystemCamera;
    /**
     * Panel of filter toggle buttons, hidden at start and shown or hidden by toggleFilterPanel.
     */
    ViewGroup filterPanel;
    /**
     * Made visible only after a filtered capture, to render the still through the chosen filter;
     * onResume hides it again.
     */
    GPUImageView gpuImageView;
    private ImageButton captureImageButton;
    /**
     * Recycled in onStop if it is still alive.
     */
    Bitmap lastBitmap;
    private String sceneMode;
    private int cameraCount;
    /**
     * Index of the open camera, read from the preferences in onCreate and saved again by
     * switchCamera; openCamera opens this id.
     */
    private int cameraId;
    private ImageButton backButton;
    private ImageButton captureButton;
    private ImageButton switchCameraButton;
    private ImageButton flashButton;
    private boolean focusAreasSupported;
    private boolean meteringAreasSupported;
    private FocusArea focusArea;
    private RotateLayout focusIndicatorLayout;
    private int displayRotation;
    /**
     * Display orientation computed in setupFocus from displayRotation and cameraId and handed to
     * the focus manager.
     */
    private int jpegOrientation;
    /**
     * Path of the file the system camera is asked to write; onActivityResult decodes it for
     * TAKE_PICTURE.
     */
    private String outputPath;
    private int footerWidth;
    private ImageButton filterButton;
    private RelativeLayout footer;
    /**
     * Currently checked filter toggle; selectFilter unchecks it before checking the newly tapped
     * one.
     */
    private ToggleButton selectedFilterButton;
    /**
     * Public timing figures filled in by ShutterPictureCallback and CameraHandler for logging.
     */
    public long shutterLatency;
    public long pictureDisplayedToJpegTime;
    public long jpegFinishTime;
    /**
     * Screen size in pixels from ScreenUtils, captured once in onCreate.
     */
    public int displayWidth;
    public int displayHeight;
    FocusManager focusManager;
    /**
     * Compared with the current time by FlashButtonClickListener to drop clicks closer together
     * than MIN_TIME_PERIOD.
     */
    protected long lastClickTime;
    public PopupHelper flashPopup;
    /**
     * Bit set of parameter groups waiting to be applied: 1 is the frame rate, 2 the zoom and 4 the
     * full preset in applyCameraParameters. requestParamUpdate ORs new bits in and clears the set
     * once it is applied or when there is no camera.
     */
    private int pendingParamFlags;
    /**
     * Reset to 0 on each resume and camera switch, set by double tap and mirrored from the
     * hardware by ZoomChangeListener.
     */
    private int zoomValue; // The current zoom value.
    /**
     * Upper end for double-tap zoom, read from the parameters in setupZoom.
     */
    private int maxZoom;
    /**
     * Goal of a smooth zoom; ZoomChangeListener restarts the smooth zoom until the reported value
     * equals it.
     */
    private int targetZoom;
    /**
     * Working copy of the camera parameters. applyParamFlags re-reads it from the camera, the
     * apply methods edit it and it is written back with setParameters; the flash popup, capture
     * and captureNow edit this same copy.
     */
    Camera.Parameters parameters;
    /**
     * Snapshot read by openCamera and setupFocus; setupFocus runs its focus and metering
     * capability checks on it before refreshing it.
     */
    private Camera.Parameters cameraParameters;
    Camera camera;
    private int smoothZoomState = ZOOM_STOPPED;
    private boolean smoothZoomSupported = false;
    private int orientationHint = -1;
    private int requestedState = 0;
    /**
     * Starts idle. startSnapshot sets STATE_SNAPSHOT and autoFocus sets STATE_FOCUS_START;
     * startPreview and FocusStateCallback set it back to STATE_IDLE.
     */
    private int captureState = STATE_IDLE;
    /**
     * True after onCreate's own startPreview, so the onResume that follows does not start the
     * preview a second time; onPause clears it.
     */
    private boolean previewStarting = false;
    /**
     * Created in onResume and nulled in onPause, so it is only usable while the activity is
     * resumed.
     */
    private PictureSaver pictureSaver = null;
    private int focusState = FOCUS_NOT_STARTED;
    /**
     * Tracks whether mediaReceiver is registered, so onPause unregisters it only once;
     * unregistering a receiver that is not registered throws.
     */
    private boolean receiverRegistered = false;
    /**
     * Created once per activity and reused for every camera opened.
     */
    private final FocusStateCallback focusCallback = new FocusStateCallback();
    private final ZoomChangeListener zoomListener = new ZoomChangeListener();
    private final CameraErrorCallback errorCallback = new CameraErrorCallback();
    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main looper alongside the lifecycle methods.
     */
    private final Handler handler = new CameraHandler();
    /**
     * True from the moment a shot is requested until its result is handed on or fails; the shutter
     * button and the camera key check it so a second press cannot start another takePicture.
     */
    boolean takingPicture = false;
    private boolean fakeAutoFocus = false;
    private boolean surfaceReady = false;
    /**
     * Set by FocusStateCallback after a finished focus and cleared on resume; while true, the
     * shutter button captures at once instead of focusing again.
     */
    private boolean autoFocused = false;
    /**
     * Request code for the system camera; the file it writes is processed in onActivityResult.
     */
    private final int TAKE_PICTURE = 101;
    /**
     * Request code for PsActivity opened with a captured picture; its result is forwarded and the
     * activity finishes.
     */
    private final int EDIT_PINTURE = 102;
    /**
     * Registered by registerMediaReceiver and unregistered in onPause, guarded by
     * receiverRegistered.
     */
    private final BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);

    /**
     * Acquires a client only when none is held, so repeated calls from initialize and
     * reapplyCameraSettings keep a single client.
     */
    private void acquireMediaProvider() {
        if (mediaProvider == null) {
            mediaProvider = getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }

    private void initHooks() {
    }

    /**
     * The conditional binds looser than &&, so this reads (!consumed && detector != null) ?
     * detector result : true. A touch consumed by a view returns true, and so does an unconsumed
     * one when zoom is unsupported and no detector exists.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events not consumed by the views go to the gesture detector
        return !super.dispatchTouchEvent(ev) && gestureDetector != null ? gestureDetector.onTouchEvent(ev) : true;
    }

    /**
     * Runs its body once, guarded by initialized, when the FIRST_TIME_INIT message arrives.
     * setupZoom dereferences parameters and camera, so this must follow a startPreview that loaded
     * them. Because setupFocus also sets initialized, a message handled after it finds the work
     * already marked done.
     */
    private void initialize() {
        if (!initialized) {
            acquireMediaProvider();
            clearStateFlag();
            contentResolver = getContentResolver();
            if (!captureIntent) {
            }
            updateFocusIndicator();
            setScreenBrightness();
            registerMediaReceiver();
            createToneGenerator();
            setupZoom();
            initHooks();
            initEmptyHook();
            initialized = true;
            postIdleInit();
        }
    }

    /**
     * Queues CameraIdleHandler on the current thread's message queue, which calls it when the
     * queue goes idle; it is called from main-thread code, so Looper.myQueue returns the main
     * queue here.
     */
    private void postIdleInit() {
        Looper.myQueue().addIdleHandler(new CameraIdleHandler(this));
    }

    /**
     * Used when returning to an already initialized activity. onPause unregistered the receiver
     * and released the tone generator, and onStop released the media provider, so these are
     * recreated here. Any exception is swallowed and the resume carries on.
     */
    private void reapplyCameraSettings() {
        try {
            registerMediaReceiver();
            createToneGenerator();
            setupZoom();
            acquireMediaProvider();
            clearStateFlag();
            boolean captureIntent = this.captureIntent;
        } catch (Exception e) {
        }
    }

    /**
     * Setup the zoom controller.
     */
    private void setupZoom() {
        // With no zoom support gestureDetector stays null and double tap does nothing. Otherwise
        // the detector and zoom listener are installed on the current camera object, which is why
        // switchToCamera calls this again.
        if (parameters.isZoomSupported()) {
            maxZoom = parameters.getMaxZoom();
            smoothZoomSupported = parameters.isSmoothZoomSupported();
            gestureDetector = new GestureDetector(this, new DoubleTapZoomListener());
            camera.setZoomChangeListener(zoomListener);
        }
    }

    /**
     * Decodes the JPEG at one sixteenth of its width and height, so a 4096x3072 picture becomes
     * 256x192, then hands the small bitmap and orientation to CameraUtils.rotateBitmap.
     */
    private void saveDecodedJpeg(byte[] jpegDate, int jpegOrientation, final Uri requestUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 16;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegDate, 0, jpegDate.length, options);
        CameraUtils.rotateBitmap(bitmap, jpegOrientation);
    }

    /**
     * Takes one of two paths: the system camera, started at once with a timestamped output file,
     * or the in-app preview, whose views, camera and focus manager are set up here. Any exception
     * thrown on the in-app path falls back to the system camera in the catch block.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebug(TAG, "onCreate...");
        try {
            appSettings = AppSettings.getInstance(this);
            useSystemCamera = appSettings.openCamera;
            // Clears any filter left in MApplication from an earlier session, so a new capture is
            // unfiltered until selectFilter sets one.
            MApplication.getInstance().setGpuImage(null);
            if (useSystemCamera) {
                // Hand the capture over to the system camera app
                Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name is the current time formatted as yyyyMMddHHmmss plus .jpg;
                // outputPath keeps the same name for onActivityResult.
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                File file = new File(AppUtils.getStorageDir(this), timeStamp + ".jpg");
                outputPath = AppUtils.getStorageDir(this) + timeStamp + ".jpg";
                mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                // The result comes back under TAKE_PICTURE, where outputPath is decoded.
                startActivityForResult(mIntent, TAKE_PICTURE);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                com.umeng.a.f.a(this, "Camera_UseSystem");
            } else {
                com.umeng.a.f.b(this, "General_MessageTime");
                setContentView(R.layout.camera_preview);
                gpuImageHelper = new GPUImage(getApplicationContext());
                surfaceView = (GLSurfaceView) findViewById(R.id.surface_view);
                gpuImageView = (GPUImageView) findViewById(R.id.gpuimagevew);
                switchCameraButton = (ImageButton) findViewById(R.id.button_switch_camera);
                surfaceView.setOnTouchListener(this);
                filterButton = (ImageButton) findViewById(R.id.button_filter_camera);
                filterButton.setOnClickListener(this);
                albumButton = (ImageButton) findViewById(R.id.button_album_camera);
                // In the real-shoot send type the album button is hidden and gets no listener.
                if (PsActivity.sendType == PsActivity.SendType.SEND_TYPE_REAL_SHOOT) {
                    albumButton.setVisibility(View.GONE);
                } else {
                    albumButton.setOnClickListener(this);
                    albumButton.setVisibility(View.VISIBLE);
                }
                captureButton = (ImageButton) findViewById(R.id.button_capture);
                captureImageButton = (ImageButton) findViewById(R.id.button_capture_img);
                captureButton.setOnClickListener(this);
                // A second touch listener on the capture button only swaps the shutter image on
                // press and release.
                captureButton.setOnTouchListener(new TouchDownUpListener());
                filterPanel = (ViewGroup) findViewById(R.id.camera_select_filter);
                filterPanel.setVisibility(View.GONE);
                backButton = (ImageButton) findViewById(R.id.button_back);
                backButton.setOnClickListener(this);
                gpuImageHelper.setGLSurfaceView(surfaceView);
                // Frames are drawn only when a render is requested rather than continuously.
                surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                cameraHolder = CameraHolder.getInstance();

                Point point = ScreenUtils.getScreenSize(this);
                displayWidth = point.x;
                displayHeight = point.y;
                footerWidth = point.x;

                // Multiple cameras are queried only above API 8. The saved id is stored as a
                // string, "0" by default; a value that does not parse throws
                // NumberFormatException, which the outer catch turns into the system-camera path.
                if (Build.VERSION.SDK_INT > 8) {
                    cameraCount = CameraHolder.getInstance().getNumberOfCameras();
                    SharedPreferences prefs = getSharedPreferences("MELVOLIX", Context.MODE_PRIVATE);
                    cameraId = Integer.parseInt(prefs.getString("CAMERA_DEVICE_ID", "0"));
                } else {
                    cameraCount = 1;
                }
                updateSwitchIcon(cameraId);
                // previewStarting is false during this startPreview and true afterwards, so the
                // onResume that follows onCreate skips its own restart. A CameraException is only
                // printed and setup continues.
                previewStarting = false;
                try {
                    startPreview();
                } catch (CameraException e1) {
                    e1.printStackTrace();
                }
                previewStarting = true;

                footer = (RelativeLayout) findViewById(R.id.footer);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) footer.getLayoutParams();
                // The footer spans the full display width plus two pixels and is 76 dp tall.
                lp.width = getWindowManager().getDefaultDisplay().getWidth() + 2;
                lp.height = ScreenUtils.dpToPx(getResources(), 76);
                footer.setLayoutParams(lp);
                // The switch button gets a listener only with more than one camera, which keeps
                // switchCamera's modulo away from a camera count of zero or one.
                if (cameraCount > 1) {
                    switchCameraButton.setVisibility(View.VISIBLE);
                    switchCameraButton.setOnClickListener(this);
                } else {
                    switchCameraButton.setVisibility(View.GONE);
                }
                // captureIntent is set only here; when it is true PictureSaver keeps the raw JPEG
                // bytes instead of broadcasting and decoding them.
                captureIntent = isImageCaptureIntent();
                String[] defaultFocusModes = getResources().getStringArray(
                        R.array.pref_camera_focusmode_default_array);
                // setupFocus reads cameraParameters and camera, so it must come after startPreview
                // has opened the camera; if it throws, the catch below starts the system camera.
                focusManager = new FocusManager(defaultFocusModes);
                setupFocus();
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "oncreat=" + e);
            // Fall back to the system camera app
            Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            File file = new File(AppUtils.getStorageDir(this), timeStamp + ".jpg");
            outputPath = AppUtils.getStorageDir(this) + timeStamp + ".jpg";
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(mIntent, TAKE_PICTURE);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            com.umeng.a.f.a(this, "Camera_UseSystem");
        }
    }

    /**
     * Below API 14 it returns at once, leaving both support flags false and initialized unchanged.
     * Focus areas count as supported only when the camera allows at least one focus area and
     * offers FOCUS_MODE_AUTO, while metering needs just one metering area. The mirror flag passed
     * on is true for a front-facing camera.
     */
    private void setupFocus() {
        // Touch focus needs API 14
        if (Build.VERSION.SDK_INT < 14) return;
        focusAreasSupported = cameraParameters.getMaxNumFocusAreas() > 0
                && containsValue(Camera.Parameters.FOCUS_MODE_AUTO, cameraParameters.getSupportedFocusModes());
        meteringAreasSupported = (cameraParameters.getMaxNumMeteringAreas() > 0);

        focusArea = null;
        focusIndicatorLayout = (RotateLayout) findViewById(R.id.focus_indicator_rotate_layout);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean mirror = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        displayRotation = CameraUtils.getDisplayRotation(this);
        jpegOrientation = CameraUtils.getDisplayOrientation(displayRotation, cameraId);
        // cameraParameters is refreshed after the capability checks, so the focus manager starts
        // from the camera's current values.
        cameraParameters = this.camera.getParameters();
        // Initialize the focus manager.
        focusManager.setParameters(cameraParameters);
        focusManager.initialize(focusIndicatorLayout, surfaceView, focusArea, this, mirror, jpegOrientation);
        // Besides focus, this registers the media receiver, installs zoom, sets initialized and
        // posts the idle handler.
        this.registerMediaReceiver();
        this.setupZoom();
        initialized = true;
        postIdleInit();
    }

    /**
     * Camera 0 gets the back-camera icon and any other id the front-camera icon.
     */
    private void updateSwitchIcon(int cameraId) {
        if (cameraId == 0) {
            switchCameraButton.setImageResource(R.drawable.camera_icon_switch_back);
        } else {
            switchCameraButton.setImageResource(R.drawable.camera_icon_switch_font);
        }
    }

    /**
     * Slides the panel up from an offset equal to its measured height to its resting place over
     * 200 ms; if the panel has not been measured yet that offset is 0 and no movement is seen.
     */
    private void animateFilterPanel() {
        final Animation mPanelAnimation = new TranslateAnimation(0.0f, 0.0f,
                filterPanel.getMeasuredHeight(), 0.0f);
        mPanelAnimation.setDuration(200);
        mPanelAnimation.setAnimationListener(new CameraAnimationListener(this));
        filterPanel.setAnimation(mPanelAnimation);
        mPanelAnimation.startNow();
    }

    /**
     * Each case builds one filter for the live preview and a second, separate instance stored in
     * MApplication, which PictureTakenCallback applies to the captured still. selectFilterNum
     * records the index for the event map; a view id not listed leaves the filters unchanged but
     * still moves the checked state to that view and reports 0.
     */
    public void selectFilter(View v) {
        int selectFilterNum = 0;
        HashMap<String, String> vars = new HashMap<String, String>();

        switch (v.getId()) {
            case R.id.camera_filer_btn_0:
                gpuImageHelper.setFilter(new jp.co.cyberagent.android.gpuimage.h());
                MApplication.getInstance().setGpuImage(new jp.co.cyberagent.android.gpuimage.h());
                selectFilterNum = 0;
                break;
            case R.id.camera_filer_btn_1:
                // The preview filter and the stored filter are built as two objects with the same
                // 1.75f setting rather than one shared object.
                jp.co.cyberagent.android.gpuimage.d g0 = new jp.co.cyberagent.android.gpuimage.d();
                g0.a(1.75f);

                jp.co.cyberagent.android.gpuimage.d g1 = new jp.co.cyberagent.android.gpuimage.d();
                g1.a(1.75f);
                gpuImageHelper.setFilter(g0);
                MApplication.getInstance().setGpuImage(g1);
                selectFilterNum = 1;
                break;
            case R.id.camera_filer_btn_2:
                // The remaining cases load a named json asset into the same filter type, passing
                // this activity as context.
                gpuImageHelper.setFilter(new jp.co.cyberagent.android.gpuimage.o("crossprocess.json", this));
                selectFilterNum = 2;
                MApplication.getInstance().setGpuImage(new jp.co.cyberagent.android.gpuimage.o("crossprocess.json", this));
                break;
            case R.id.camera_filer_btn_3:
                gpuImageHelper.setFilter(new jp.co.cyberagent.android.gpuimage.o("02.json", this));
                MApplication.getInstance().setGpuImage(new jp.co.cyberagent.android.gpuimage.o("02.json", this));
                selectFilterNum = 3;
                break;
            case R.id.camera_filer_btn_4:
                gpuImageHelper.setFilter(new jp.co.cyberagent.android.gpuimage.g());
                MApplication.getInstance().setGpuImage(new jp.co.cyberagent.android.gpuimage.g());
                selectFilterNum = 4;
                break;
            case R.id.camera_filer_btn_5:
                gpuImageHelper.setFilter(new jp.co.cyberagent.android.gpuimage.o("17.json", this));
                MApplication.getInstance().setGpuImage(new jp.co.cyberagent.android.gpuimage.o("17.json", this));
                selectFilterNum = 5;
                break;
            case R.id.camera_filer_btn_6:
                gpuImageHelper.setFilter(new jp.co.cyberagent.android.gpuimage.o("yellow-red.json", this));
                MApplication.getInstance().setGpuImage(new jp.co.cyberagent.android.gpuimage.o("yellow-red.json", this));
                selectFilterNum = 6;
                break;
            case R.id.camera_filer_btn_7:
                gpuImageHelper.setFilter(new jp.co.cyberagent.android.gpuimage.o("aqua.json", this));
                MApplication.getInstance().setGpuImage(new jp.co.cyberagent.android.gpuimage.o("aqua.json", this));
                selectFilterNum = 7;
                break;
            case R.id.camera_filer_btn_8:
                gpuImageHelper.setFilter(new jp.co.cyberagent.android.gpuimage.o("06.json", this));
                MApplication.getInstance().setGpuImage(new jp.co.cyberagent.android.gpuimage.o("06.json", this));
                selectFilterNum = 8;
                break;
            case R.id.camera_filer_btn_9:
                gpuImageHelper.setFilter(new jp.co.cyberagent.android.gpuimage.o("purple-green.json", this));
                MApplication.getInstance().setGpuImage(new jp.co.cyberagent.android.gpuimage.o("purple-green.json", this));
                selectFilterNum = 9;
                break;
            default:
                break;
        }
        vars.put("filter", Integer.toString(selectFilterNum));
        // The first time, button 0 is taken as the checked one, so tapping button 3 first unchecks
        // button 0 and checks button 3.
        if (selectedFilterButton == null) {
            selectedFilterButton = (ToggleButton) findViewById(R.id.camera_filer_btn_0);
        }
        selectedFilterButton.setChecked(false);
        selectedFilterButton = (ToggleButton) v;
        selectedFilterButton.setChecked(true);
        com.umeng.a.f.a(this, "Ca_SetDuration", vars);
    }

    private void initEmptyHook() {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!captureIntent) {
        }
    }

    /**
     * Frees the last bitmap if it is still alive and, on the in-app camera path only, releases the
     * media provider client so it is acquired again on the next initialization.
     */
    @Override
    public void onStop() {
        super.onStop();
        if ((lastBitmap != null) && (!lastBitmap.isRecycled())) {
            LogUtils.logDebug(TAG, "b is recycle...");
            lastBitmap.recycle();
        }
        if (!useSystemCamera) {
            if (mediaProvider != null) {
                mediaProvider.release();
                mediaProvider = null;
            }
        }
    }

    final void clearStateFlag() {
        getDefaultState();
    }

    /**
     * Listens for storage mount, unmount, scan-finished and checking broadcasts. The file data
     * scheme is needed because these intents carry a file: URI, and an intent with data matches no
     * filter that lacks a scheme.
     */
    private void registerMediaReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addDataScheme("file");
        registerReceiver(mediaReceiver, intentFilter);
        receiverRegistered = true;
    }

    /**
     * Volume 100 on the system stream. The constructor can throw when audio resources are
     * unavailable; toneGenerator is then left null and the focus callback plays no beep.
     */
    private void createToneGenerator() {
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
        } catch (Throwable ex) {
            Log.w(TAG, "Exception caught while creating tone generator: ", ex);
            toneGenerator = null;
        }
    }

    /**
     * Only under automatic brightness is the window fixed at 0.7 of full brightness; in manual
     * mode, and when the setting is absent (default 0, manual), the user's level is left alone.
     * The change applies to this window only.
     */
    private void setScreenBrightness() {
        Window window = getWindow();
        if (Settings.System.getInt(getContentResolver(), "screen_brightness_mode", 0)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.screenBrightness = 0.7f;
            window.setAttributes(attrs);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug(TAG, "onDestroy...");
        super.onDestroy();
    }

    /**
     * paused is cleared before restartPreview because startPreview does nothing while paused. A
     * new PictureSaver is created on each resume because onPause drops it. If the restart fails,
     * the method returns before keeping the screen on and resetting focus.
     */
    @Override
    public void onResume() {
        LogUtils.logDebug(TAG, "onResume...");
        super.onResume();
        // Hides the view a filtered capture left visible, so the live preview shows again.
        if (gpuImageView != null) {
            gpuImageView.setVisibility(View.GONE);
        }
        paused = false;
        jpegCallbackTime = 0;
        zoomValue = 0;
        pictureSaver = new PictureSaver();
        // No restart when the preview is running, when onCreate has just started it
        // (previewStarting), or on the system-camera path, where there is no camera to open.
        if (!previewing && !previewStarting && !useSystemCamera) {
            LogUtils.logDebug(TAG, "restartPreview");
            if (!restartPreview()) {
                return;
            }
        }

        // surfaceView is null on the system-camera path, so none of the camera setup runs there.
        // The first resume posts FIRST_TIME_INIT; later resumes reapply settings directly.
        if (surfaceView != null) {
            if (!initialized) {
                handler.sendEmptyMessage(CameraHandler.FIRST_TIME_INIT);
            } else {
                reapplyCameraSettings();
            }
        }
        keepScreenOn();
        resetFocusState();
        // Clearing these means a shot abandoned before pausing does not block the shutter, and the
        // next press focuses afresh.
        takingPicture = false;
        autoFocused = false;
    }

    /**
     * paused is set first, so callbacks that still arrive return early. Releasing the camera here
     * means startPreview must reopen it on resume. The receiver and tone generator are released to
     * match reapplyCameraSettings, and the delayed preview restart and first-init messages are
     * removed so they cannot act on a released camera.
     */
    @Override
    public void onPause() {
        LogUtils.logDebug(TAG, "onPause");
        paused = true;
        previewing = false;
        previewStarting = false;
        releaseScreenOn();
        releaseCamera();
        if (receiverRegistered) {
            unregisterReceiver(mediaReceiver);
            receiverRegistered = false;
        }
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        // pictureSaver is non-null here because onResume always creates it; it is dropped together
        // with any held JPEG bytes.
        pictureSaver.clearJpegData();
        pictureSaver = null;
        handler.removeMessages(CameraHandler.CAMERA_DELAY_PREVIEW_START);
        handler.removeMessages(CameraHandler.FIRST_TIME_INIT);
        super.onPause();
    }

    /**
     * Enters the switch when the result code is 200, when the request was TAKE_PICTURE, or
     * whenever the system camera is in use, whatever the result code. CROP_RESULT, CAMERA_RESULT
     * and EDIT_PINTURE forward the result to the caller and finish; TAKE_PICTURE turns the saved
     * file into the editor's bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logDebug(TAG, "onResult");
        if (resultCode == 200 || requestCode == TAKE_PICTURE || useSystemCamera) {
            switch (requestCode) {
                case CROP_RESULT:
                    setResult(resultCode, data);
                    ActivityStack.getInstance().finishActivity(this);
                    getFileStreamPath("crop-temp").delete();
                    break;
                case CAMERA_RESULT:
                    setResult(resultCode, data);
                    ActivityStack.getInstance().finishActivity(this);
                    break;
                // Decodes at half size (3264x2448 becomes 1632x1224), crops to the screen, copies,
                // rotates 90 degrees about the centre and stores the result in MApplication,
                // recycling each intermediate only when a new bitmap was made. If no file was
                // written, decodeFile returns null, cropToScreen throws and the generic catch
                // finishes the activity.
                case TAKE_PICTURE:
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inDither = false;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        // 32 KB scratch buffer for the decoder.
                        options.inTempStorage = new byte[32 * 1024];
                        options.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeFile(outputPath, options);
                        Bitmap b = cropToScreen(bitmap);
                        if (b != bitmap) {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            if (outputPath.isEmpty()) {
                                AppUtils.deleteFile(outputPath);
                            }
                        }
                        LogUtils.logDebug(TAG, "compressedBm:" + b.getWidth() + " " + b.getHeight());
                        // b is recycled only when copyBitmap returned a different object.
                        Bitmap result = DoodleView.copyBitmap(b);
                        if (result != b) {
                            b.recycle();
                        }
                        Matrix mtx_width = new Matrix();
                        // Rotating by 90 degrees swaps the sides, so a 1920x1080 crop becomes
                        // 1080x1920.
                        mtx_width.setRotate(90, result.getWidth() / 2f, result.getHeight() / 2f);
                        Bitmap b2 = Bitmap.createBitmap(result, 0, 0, result.getWidth(),
                                result.getHeight(), mtx_width, true);
                        LogUtils.logDebug(TAG, "obitmap:" + b2.getWidth() + " " + b2.getHeight());
                        if (b2 != result) {
                            result.recycle();
                        }
                        // If MApplication did not keep b2 it is recycled here; otherwise the
                        // editor reads it from MApplication.
                        MApplication.getInstance().setBitmap(b2);
                        if (MApplication.getInstance().getBitmap() != b2) {
                            b2.recycle();
                        }
                        // The caller's extras are passed through to PsActivity; mode 1 is used for
                        // a captured picture, mode 2 for the album.
                        Intent intent = new Intent(this, PsActivity.class);
                        Bundle bundle = getIntent().getExtras();
                        intent.putExtra("from", "CameraActivity");
                        intent.putExtra("mode", 1);
                        if (null != bundle) {
                            intent.putExtras(bundle);
                        }
                        startActivityForResult(intent, EDIT_PINTURE);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        takingPicture = false;
                    } catch (OutOfMemoryError ex) {
                        LogUtils.logDebug(TAG, "Out of memory error :(");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.logDebug(TAG, "failed");
                        ActivityStack.getInstance().finishActivity(this);
                    }
                    break;
                case EDIT_PINTURE:
                    setResult(resultCode, data);
                    ActivityStack.getInstance().finishActivity(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes STATE_FOCUS_START to both focusState and captureState, so isIdle is false until
     * FocusStateCallback resets them. If the camera call throws, the exception is only printed and
     * both states keep this value.
     */
    @Override
    public void autoFocus() {
        LogUtils.logDebug(TAG, "Start autofocus.");
        autoFocusStartTime = System.currentTimeMillis();
        focusState = STATE_FOCUS_START;
        captureState = STATE_FOCUS_START;
        try {
            camera.autoFocus(focusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hardware focus is cancelled only when no snapshot is in progress and a focus has started
     * or finished. focusState is kept when a snapshot is waiting on the focus, so the pending
     * capture is not dropped; otherwise it returns to FOCUS_NOT_STARTED.
     */
    @Override
    public void cancelAutoFocus() {
        if (captureState != STATE_SNAPSHOT
                && (focusState == STATE_FOCUS_START
                || focusState == STATE_FOCUS_SUCCESS
                || focusState == STATE_FOCUS_FAIL)) {
            LogUtils.logDebug(TAG, "Cancel autofocus.");
            camera.cancelAutoFocus();
        }
        if (focusState != STATE_FOCUS_STARTSNAPSHOT) {
            resetFocusState();
        }
    }

    private void resetFocusState() {
        focusState = FOCUS_NOT_STARTED;
        updateFocusIndicator();
    }

    /**
     * Does nothing while focusIndicator is null. Otherwise it maps focusState to one of four
     * looks, with STATE_FOCUS_STARTSNAPSHOT drawn like a plain start.
     */
    private void updateFocusIndicator() {
        if (focusIndicator == null) return;
        if (focusState == STATE_FOCUS_START || focusState == STATE_FOCUS_STARTSNAPSHOT) {
            focusIndicator.showStart();
        } else if (focusState == STATE_FOCUS_SUCCESS) {
            focusIndicator.showSuccess();
        } else if (focusState == STATE_FOCUS_FAIL) {
            focusIndicator.showFail();
        } else {
            focusIndicator.clear();
        }
    }

    /**
     * Touch focus is refused below API 14; while paused or uninitialized; with no camera; during a
     * snapshot, with the preview stopped or in the smiling state; when the camera supports neither
     * focus nor metering areas; and when the focus mode is null or infinity. Returning false lets
     * the touch go on; otherwise FocusManager's answer is returned.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (Build.VERSION.SDK_INT < 14) {
            LogUtils.logDebug(TAG, "sdk not support touch focus");
            return false;
        }
        if (paused || camera == null || !initialized || captureState == STATE_SNAPSHOT
                || captureState == STATE_PREVIEW_STOPPED || captureState == STATE_SMILING) {
            LogUtils.logDebug(TAG, "current status can't touch focus");
            return false;
        }
        if (!focusAreasSupported && !meteringAreasSupported) {
            LogUtils.logDebug(TAG, "camera not support touch focus");
            return false;
        }

        String currentFocusMode = parameters.getFocusMode();
        if (currentFocusMode == null
                || "infinity".equals(currentFocusMode)) {
            LogUtils.logDebug(TAG, "focus mode can't touch focus");
            return false;
        }

        LogUtils.logDebug(TAG, "begin touch focus");
        com.umeng.a.f.a(this, "Camera_SetFocus");
        return focusManager.onTouch(event);
    }

    /**
     * Back is ignored entirely while a focus or capture is in progress; when idle, the preview is
     * stopped and the camera released before the activity closes.
     */
    @Override
    public void onBackPressed() {
        LogUtils.logDebug(TAG, "on back pressed");
        com.umeng.a.f.a(this, "Camera_Back");
        if (isIdle()) {
            stopPreview();
            releaseCamera();
            super.onBackPressed();
        }
    }

    /**
     * previewing is cleared and the focus state reset even when there is no camera, so callers can
     * rely on both afterwards.
     */
    private void stopPreview() {
        if (camera != null && previewing) {
            LogUtils.logDebug(TAG, "stopPreview");
            camera.stopPreview();
        }
        previewing = false;
        resetFocusState();
    }

    /**
     * DPAD_CENTER and FOCUS start a focus only on the first press event, not on key repeats. Every
     * key in the switch reports handled, even when nothing was done.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (initialized && event.getRepeatCount() == 0) {
                    handleFocusKey(true);
                }
                break;
            // On the first press doSnap runs; then, unless a shot is already under way, focusState
            // is set to STATE_FOCUS_STARTSNAPSHOT and a focus is started whose
            // FocusThenCaptureCallback takes the picture.
            case KeyEvent.KEYCODE_CAMERA:
                if (initialized && event.getRepeatCount() == 0) {
                    doSnap();
                }
                if (!takingPicture && camera != null) {
                    takingPicture = true;
                    focusState = STATE_FOCUS_STARTSNAPSHOT;
                    camera.autoFocus(new FocusThenCaptureCallback());
                    com.umeng.a.f.a(this, "Camera_Shoot");
                }
                if (!takingPicture && camera != null) {
                    takingPicture = true;
                    LogUtils.logDebug(TAG, "takePicture:begin");
                    camera.takePicture(null, null, new PictureTakenCallback());
                    LogUtils.logDebug(TAG, "takePicture:end");
                }
                break;
            case KeyEvent.KEYCODE_FOCUS:
                if (initialized && event.getRepeatCount() == 0) {
                    handleFocusKey(true);
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Releasing the focus key cancels the focus started on key down.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
                if (initialized) {
                    handleFocusKey(false);
                }
                handled = true;
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    private void doSnap() {
        // If the user has half-pressed the shutter and focus is completed, we
        // can take the photo right away. If the focus mode is infinity, we can
        // also take the photo.
        LogUtils.logDebug(TAG, "doSnap: mFocusState=" + focusState);
        // A fixed-focus mode (infinity, fixed, EDOF) or a focus that has already ended lets the
        // snapshot start immediately through PictureSaver.
        if (focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                || focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
                || focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF)
                || focusState == STATE_FOCUS_SUCCESS
                || focusState == STATE_FOCUS_FAIL) {
            pictureSaver.startSnapshot();
        } else if (focusState == STATE_FOCUS_START) {
            // Capture as soon as the running autofocus finishes.
            focusState = STATE_FOCUS_STARTSNAPSHOT;
        } else if (focusState == FOCUS_NOT_STARTED) {
        }
    }

    /**
     * In the fixed-focus modes the focus key is ignored; otherwise a press starts a focus and a
     * release cancels it.
     */
    private void handleFocusKey(boolean pressed) {
        if (focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                || focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
                || focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF)) {
        } else {
            if (pressed) { // Focus key down.
                autoFocus();
            } else { // Focus key up.
                cancelAutoFocus();
            }
        }
    }

    /**
     * Returns early with no surface, no camera, or while paused or finishing. Both branches
     * restart the preview, so any surface change reapplies all parameters and redoes the GPUImage
     * setup; then the first call posts FIRST_TIME_INIT and later calls reapply settings.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.logDebug(TAG, "surfaceChanged format: " + format + " width: " + width + " height: " + height);
        if (holder.getSurface() == null) {
            Log.d(TAG, "holder.getSurface() == null");
            return;
        }
        if (camera == null) {
            LogUtils.logDebug(TAG, "mCameraDevice is null");
            return;
        }
        if (paused || isFinishing()) {
            return;
        }

        if (previewing && holder.isCreating()) {
            LogUtils.logDebug(TAG, "true hasSurfaceChanged");
            restartPreview();
        } else {
            LogUtils.logDebug(TAG, "restartPreview");
            restartPreview();
        }
        if (!initialized) {
            handler.sendEmptyMessage(CameraHandler.FIRST_TIME_INIT);
        } else {
            reapplyCameraSettings();
        }
        surfaceReady = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.logDebug(TAG, "surfaceCreated");
    }

    /**
     * Only the preview is stopped; the camera stays open until onPause or back releases it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.logDebug(TAG, "surfaceDestroyed");
        stopPreview();
    }

    /**
     * Opens only when no camera is held. Above API 8 the chosen id is opened through CameraHolder;
     * if that throws, Camera.open() takes the first back-facing camera while cameraId keeps its
     * value. Camera.open() can itself throw a RuntimeException, which propagates. cameraParameters
     * is loaded from whichever camera was opened.
     */
    private void openCamera() throws CameraException {
        if (camera == null) {
            if (Build.VERSION.SDK_INT > 8) {
                try {
                    camera = cameraHolder.open(cameraId);
                } catch (Exception e) {
                    camera = Camera.open();
                    e.printStackTrace();
                }
            } else {
                camera = Camera.open();
            }
            cameraParameters = camera.getParameters();
        }
    }

    /**
     * Turns any exception from startPreview into false; switchToCamera then skips focus setup and
     * onResume returns early.
     */
    private boolean restartPreview() {
        try {
            startPreview();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Picks the preview size matching the screen, else the smallest larger one,
     * else the largest smaller one.
     */
    private Camera.Size chooseOptimalPreviewSize() {
        List<Camera.Size> choices = parameters.getSupportedPreviewSizes();
        int min_differ = Integer.MAX_VALUE;
        Camera.Size optimalSize = null;
        Display d = getWindowManager().getDefaultDisplay();
        // Width is taken from the display height and height from its width, so a 1080x1920
        // portrait display targets 1920x1080, area 2,073,600.
        int desoredWidth = d.getHeight();
        int desoredHeight = d.getWidth();
        int targetArea = desoredWidth * desoredHeight;
        LogUtils.logDebug(TAG, targetArea + " ");
        LogUtils.logDebug(TAG, desoredWidth + " " + desoredHeight);

        for (Camera.Size size : choices) {
            int area = size.height * size.width;
            LogUtils.logDebug(TAG, size.height + " " + size.width);
            if ((size.height == desoredHeight) &
                    (size.width == desoredWidth)) {
                return size;
            }
            // Among sizes larger than the target the smallest excess wins: with 1280x720 and
            // 2560x1440 offered, only 2560x1440 is larger (excess 1,612,800) and is kept.
            int area_differ = area - targetArea;
            LogUtils.logDebug(TAG, "size: " + size.height + " " + size.width + " diff:" + area_differ);

            if ((area_differ > 0) && (area_differ < min_differ)) {
                LogUtils.logDebug(TAG, "choose closest");

                optimalSize = size;
                min_differ = area_differ;
            }
        }
        // Reached only when no listed size exceeds the target area. min_differ is still
        // Integer.MAX_VALUE, and the size whose area falls short by the least, an equal area
        // included, is kept: with only 1280x720 and 640x480, 1280x720 is chosen. An empty list
        // returns null.
        if (optimalSize == null) {
            for (Camera.Size size : choices) {
                int area = size.height * size.width;
                LogUtils.logDebug(TAG, size.height + " " + size.width);
                int area_differ = targetArea - area;
                LogUtils.logDebug(TAG, "size: " + size.height + " " + size.width + " diff:" + area_differ);

                if ((area_differ >= 0) && (area_differ < min_differ)) {
                    LogUtils.logDebug(TAG, "choose closest");

                    optimalSize = size;
                    min_differ = area_differ;
                }
            }
        }

        return optimalSize;
    }

    /**
     * Picks the picture size equal to the preview size, else the closest smaller one.
     *
     * @param optimalSize the preview size of the camera
     */
    private Camera.Size findPictureSize(Camera.Size optimalSize) {
        List<Camera.Size> choices = parameters.getSupportedPictureSizes();
        int desoredWidth = optimalSize.width;
        int desoredHeight = optimalSize.height;
        Camera.Size optimalSize2 = null;
        int min_differ = 100000000;
        int targetArea = desoredWidth * desoredHeight;
        LogUtils.logDebug(TAG, targetArea + " ");
        LogUtils.logDebug(TAG, desoredWidth + " " + desoredHeight);
        // Apart from an exact match, a size counts only if both sides are strictly smaller than
        // the preview. For a 1920x1080 preview, 1600x1200 is skipped because 1200 exceeds 1080,
        // while 1280x720 (area short by 1,152,000) can be kept. Sizes short by 100,000,000 or more
        // are never chosen, and null is returned when nothing fits.
        for (Camera.Size size : choices) {
            int area = size.height * size.width;
            LogUtils.logDebug(TAG, size.height + " " + size.width);
            if ((size.height == desoredHeight) &
                    (size.width == desoredWidth)) {
                return size;
            }
            int area_differ = targetArea - size.height * size.width;
            LogUtils.logDebug(TAG, "size: " + size.height + " " + size.width + " diff:" + area_differ);

            if ((size.height < desoredHeight) && (size.width < desoredWidth) && (area_differ > 0)
                    && (area_differ < min_differ)) {
                LogUtils.logDebug(TAG, "choose closest");

                optimalSize2 = size;
                min_differ = area_differ;
            }
        }
        return optimalSize2;
    }

    /**
     * Null-safe: a null list, which parameters getters such as getSupportedFlashModes return when
     * a feature is absent, contains nothing.
     */
    private static boolean containsValue(String value, List<String> collection) {
        return ((collection != null) && (collection.indexOf(value) >= 0));
    }

    /**
     * Picks the largest listed rate, e.g. 30 from [15, 24, 30]; a null list leaves the rate
     * unchanged.
     */
    private void applyMaxFrameRate() {
        // Set the maximum frame rate.
        List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
        if (frameRates == null) return;
        Integer max = Collections.max(frameRates);
        parameters.setPreviewFrameRate(max);
    }

    /**
     * zoomValue goes into the working copy only when zoom is supported; applyParamFlags then
     * writes it to the camera.
     */
    private void applyZoom() {
        if (parameters.isZoomSupported()) {
            parameters.setZoom(zoomValue);
        }
    }

    /**
     * Edits the working copy in a fixed order, writing to the camera where a later step depends on
     * the result: sizes, scene mode, then JPEG quality, color effect, exposure and, under auto
     * scene mode, flash, white balance and focus mode. Values come from string resources, except
     * flash, which is read from preferences.
     */
    private void applyCameraParameters() {
        // Select the most suitable resolution.
        Camera.Size s = chooseOptimalPreviewSize();
        if (s != null) {
            LogUtils.logDebug(TAG, "choose camera preview size: " + s.width + " " + s.height);
            // The check compares with the full chosen size, but the size set is half of it:
            // 1920x1080 is applied as 960x540. If setParameters throws, it is retried below with
            // the full size.
            if (!parameters.getPreviewSize().equals(s)) {
                try {
                    parameters.setPreviewSize(s.width / 2, s.height / 2);
                    LogUtils.logDebug(TAG, "choose camera PreviewSize:/2" + s.width / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The picture size is matched against the full preview size s, not the halved one.
            Camera.Size s2 = findPictureSize(s);
            if (s2 != null) {
                try {
                    if (!parameters.getPictureSize().equals(s2)) {
                        parameters.setPictureSize(s2.width, s2.height);
                        LogUtils.logDebug(TAG, "choose camera picture size: " + s2.width + " " + s2.height);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException ex) {
                // Retry with the full preview size.
                parameters.setPreviewSize(s.width, s.height);
                camera.setParameters(parameters);
                LogUtils.logDebug(TAG, "choose camera optimalSize size: " + s.width);

                ex.printStackTrace();
            }
            // Re-read so later steps see any values the camera adjusted.
            parameters = camera.getParameters();
        }
        // Set scene mode before focus mode and flash mode.
        sceneMode = getString(R.string.pref_camera_scenemode_default);
        // In Camera.Parameters a scene mode can override flash, focus and white balance, so a new
        // scene mode is written and read back at once. An unsupported default falls back to the
        // camera's mode, or auto when the camera reports none.
        if (containsValue(sceneMode, parameters.getSupportedSceneModes())) {
            if (!parameters.getSceneMode().equals(sceneMode)) {
                parameters.setSceneMode(sceneMode);
                camera.setParameters(parameters);
                parameters = camera.getParameters();
            }
        } else {
            sceneMode = parameters.getSceneMode();
            if (sceneMode == null) sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
        }
        // Set JPEG quality.
        String jpegQuality = getString(R.string.pref_camera_jpegquality_default);
        parameters.setJpegQuality(JpegQualityMapper.getJpegQuality(jpegQuality));
        // Set color effect parameter.
        String colorEffect = getString(R.string.pref_camera_coloreffect_default);
        if (containsValue(colorEffect, parameters.getSupportedColorEffects())) {
            parameters.setColorEffect(colorEffect);
        }

        // Set exposure compensation
        String exposure = getString(R.string.pref_exposure_default);
        // The default must parse as an integer inside the camera's range; with a range of -2 to 2,
        // "3" only logs a range warning and "abc" logs an invalid value.
        try {
            int value = Integer.parseInt(exposure);
            Camera.Parameters param = parameters;
            int max = param.getMaxExposureCompensation();
            int min = param.getMinExposureCompensation();
            if (value >= min && value <= max) {
                param.setExposureCompensation(value);
            } else {
                Log.w(TAG, "invalid exposure range: " + exposure);
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "invalid exposure: " + exposure);
        }
        // Flash, white balance and focus are chosen only in auto scene mode; other scene modes
        // keep the camera's focus mode.
        if (Camera.Parameters.SCENE_MODE_AUTO.equals(sceneMode)) {
            // Set flash mode.
            LogUtils.logDebug(TAG, "initialize flash mode");
            // The saved flash mode, written by FlashOptionClickListener, takes precedence over the
            // resource default.
            String flashMode = getSharedPreferences("MELVOLIX", Context.MODE_PRIVATE).getString("CAMERA_FLASH_MODE",
                    getString(R.string.pref_camera_flashmode_default));
            LogUtils.logDebug(TAG, "getFlashMode: " + flashMode);
            // The flash button is fetched again and given a new listener each time this runs. It
            // is hidden when the camera lists no flash modes and, above API 10, for a front-facing
            // camera; otherwise its icon follows the chosen mode.
            List<String> supportedFlash = parameters.getSupportedFlashModes();
            flashButton = (ImageButton) findViewById(R.id.button_switch_flash);
            flashButton.setOnClickListener(new FlashButtonClickListener());
            if (supportedFlash == null) {
                LogUtils.logDebug(TAG, "not support flash mode");
                flashButton.setVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT > 10) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                LogUtils.logDebug(TAG, "facing:" + info.facing);
                LogUtils.logDebug(TAG, "facing_front" + Camera.CameraInfo.CAMERA_FACING_FRONT);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    LogUtils.logDebug(TAG, "switch flash button gone");
                    flashButton.setVisibility(View.GONE);
                } else {
                    LogUtils.logDebug(TAG, "switch flash button visible");
                    LogUtils.logDebug(TAG, "setFlashModeText: " + getFlashStatusText(flashMode));
                    flashButton.setImageResource(getFlashIconRes(flashMode));
                    flashButton.setVisibility(View.VISIBLE);
                }
            } else {
                flashButton.setImageResource(getFlashIconRes(flashMode));
                flashButton.setVisibility(View.VISIBLE);
            }
            // An unsupported saved mode is not applied; the local variable then takes the camera's
            // current mode, or the no-flash string when there is none.
            if (containsValue(flashMode, supportedFlash)) {
                parameters.setFlashMode(flashMode);
            } else {
                flashMode = parameters.getFlashMode();
                if (flashMode == null) {
                    flashMode = getString(R.string.pref_camera_flashmode_no_flash);
                }
            }

            // Set white balance parameter.
            String whiteBalance = getString(R.string.pref_camera_whitebalance_default);
            // Same rule as flash: the default is used if listed, else the camera's value, falling
            // back to auto.
            if (containsValue(whiteBalance, parameters.getSupportedWhiteBalance())) {
                parameters.setWhiteBalance(whiteBalance);
            } else {
                whiteBalance = parameters.getWhiteBalance();
                if (whiteBalance == null) {
                    whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
                }
            }

            // Set focus mode.
            focusMode = getString(R.string.pref_camera_focusmode_default);
            // focusMode is a field read later by doSnap and handleFocusKey; it falls back to the
            // camera's mode and then to auto.
            if (containsValue(focusMode, parameters.getSupportedFocusModes())) {
                parameters.setFocusMode(focusMode);
            } else {
                focusMode = parameters.getFocusMode();
                if (focusMode == null) {
                    focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                }
            }
        } else {
            focusMode = parameters.getFocusMode();
        }
    }

    /**
     * Bit 1 sets the maximum frame rate, bit 2 the zoom and bit 4 the full preset; startPreview
     * passes -1, whose bits include all three. Parameters are re-read first so the edits start
     * from the camera's state, and a single setParameters writes the result.
     */
    private void applyParamFlags(int flags) {
        parameters = camera.getParameters();
        if ((flags & 1) != 0) {
            applyMaxFrameRate();
        }
        if ((flags & 2) != 0) {
            applyZoom();
        }
        if ((flags & 4) != 0) {
            applyCameraParameters();
        }

        camera.setParameters(parameters);
    }

    /**
     * Bits accumulate: a pending 2 followed by a call with 4 leaves 6. Without a camera everything
     * pending is dropped. When idle the bits are applied and cleared; otherwise a single
     * SET_CAM_PARAMS message (what 5) is scheduled a second later, and its handler calls again
     * with 0, retrying until the camera is idle.
     */
    private void requestParamUpdate(int flags) {
        pendingParamFlags |= flags;
        if (camera == null) {
            pendingParamFlags = 0;
            return;
        }
        if (isIdle()) {
            applyParamFlags(pendingParamFlags);
            pendingParamFlags = 0;
        } else {
            // Apply later, once the camera is idle.
            if (!handler.hasMessages(5)) {
                handler.sendEmptyMessageDelayed(5, 1000);
            }
        }
    }

    /**
     * Idle means no capture in progress and no focus started or pending; switching cameras, back,
     * the menu, double-tap zoom and parameter updates wait for this.
     */
    private boolean isIdle() {
        return captureState == STATE_IDLE && focusState == FOCUS_NOT_STARTED;
    }

    private boolean isImageCaptureIntent() {
        String action = getIntent().getAction();
        return (MediaStore.ACTION_IMAGE_CAPTURE.equals(action));
    }

    private int getDefaultState() {
        return 0;
    }

    /**
     * Menu items are shown only while idle and hidden during a focus or capture.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            item.setVisible(isIdle());
        }
        return true;
    }

    /**
     * Every touch or key event restarts the screen-on timer.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        keepScreenOn();
    }

    /**
     * Removes the pending timeout as well as the flag, so no late message acts after the pause.
     */
    private void releaseScreenOn() {
        handler.removeMessages(CameraHandler.CLEAR_SCREEN_DELAY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Removing the pending message first keeps only one timeout queued; CLEAR_SCREEN_DELAY drops
     * the flag 120,000 ms later unless another interaction restarts it.
     */
    private void keepScreenOn() {
        // Keep the screen on for two minutes after the last interaction
        handler.removeMessages(CameraHandler.CLEAR_SCREEN_DELAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.sendEmptyMessageDelayed(CameraHandler.CLEAR_SCREEN_DELAY, 2 * 60 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.button_switch_camera:
                switchCamera();
                break;
            case R.id.button_capture:
                takePictureFromButton();
                break;
            // Opens PsActivity in mode 2 to pick a picture from the album; its result comes back
            // under CAMERA_RESULT and is forwarded.
            case R.id.button_album_camera: {
                Intent intent = new Intent(this, PsActivity.class);
                intent.putExtra("mode", 2);
                intent.putExtra("from", "CameraActivity");
                startActivityForResult(intent, CAMERA_RESULT);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                com.umeng.a.f.a(this, "Cs_Load");
            }
            break;
            case R.id.button_filter_camera:
                toggleFilterPanel();
                break;
            default:
                break;
        }
    }

    /**
     * off and on map to their own strings; any other mode, such as auto or red-eye, is reported as
     * auto. It is used only for logging here.
     */
    private String getFlashStatusText(String flashMode) {
        LogUtils.logDebug(TAG, "off");
        LogUtils.logDebug(TAG, flashMode);
        return flashMode.equals(Camera.Parameters.FLASH_MODE_OFF) ?
                getString(R.string.camera_flash_status_off)
                : flashMode.equals(Camera.Parameters.FLASH_MODE_ON) ?
                getString(R.string.camera_flash_status_on)
                : getString(R.string.camera_flash_status_auto);
    }

    /**
     * Same mapping as the status text: anything other than off or on, for example torch, gets the
     * auto icon.
     */
    private int getFlashIconRes(String flashMode) {
        return flashMode.equals(Camera.Parameters.FLASH_MODE_OFF) ?
                R.drawable.camera_icon_flash_off_selector
                : flashMode.equals(Camera.Parameters.FLASH_MODE_ON) ?
                R.drawable.camera_icon_flash_on_selector
                : R.drawable.camera_icon_flash_auto_selector;
    }

    /**
     * isShown is also false when an ancestor is hidden, in which case the panel is made visible
     * and animated.
     */
    private void toggleFilterPanel() {
        if (filterPanel.isShown()) {
            filterPanel.setVisibility(View.GONE);
        } else {
            filterPanel.setVisibility(View.VISIBLE);
            animateFilterPanel();
        }
        com.umeng.a.f.a(this, "Ps_SetBrush");
    }

    /**
     * Highlights the shutter, sets takingPicture and sets STATE_FOCUS_STARTSNAPSHOT. Below API 14
     * the focus callback takes the picture when focus ends. From API 14, autoFocus overwrites
     * focusState with STATE_FOCUS_START and FocusManager is told the shutter was pressed; a front
     * camera, or a focus already finished since resume, calls capture at once.
     */
    private void takePictureFromButton() {
        LogUtils.logDebug(TAG, "take picture button click");
        if (!takingPicture && camera != null) {
            captureImageButton.setImageResource(R.drawable.space_img_btn_shoot_hl);
            takingPicture = true;
            focusState = STATE_FOCUS_STARTSNAPSHOT;
            if (Build.VERSION.SDK_INT < 14) {
                LogUtils.logDebug(TAG, "take picture button click");

                camera.autoFocus(new FocusThenCaptureCallback());
            } else {
                // Focus first on the back camera unless a focus already finished
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                if (!autoFocused && info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    autoFocus();
                    focusManager.onShutterPressed();
                } else {
                    capture();
                }
                com.umeng.a.f.a(this, "Camera_Shoot");
            }
        } else {
            LogUtils.logDebug(TAG, "has taken or camera device is null");
        }
    }

    /**
     * The preview callback is cleared before release. camera is then nulled and previewing
     * cleared, so the next openCamera opens a fresh device.
     */
    private void releaseCamera() {
        if (camera != null) {
            LogUtils.logDebug(TAG, "before release");
            camera.setPreviewCallback(null);
            if (Build.VERSION.SDK_INT > 8) {
                camera.release();
            } else {
                camera.release();
            }
            LogUtils.logDebug(TAG, "after release");
            camera.setZoomChangeListener(null);
            camera = null;
            previewing = false;
        }
    }

    /**
     * Does nothing while paused or finishing, which restartPreview still reports as success.
     * Otherwise it opens the camera if needed, stops a running preview, sets the display
     * orientation (a fixed 90 degrees at API 8 and below), applies every parameter group, installs
     * the error callback and lets GPUImage drive the preview with the camera's rotation, mirrored
     * horizontally for a front camera.
     */
    private void startPreview() throws CameraException {
        LogUtils.logDebug(TAG, "startPreview");
        if (paused || isFinishing()) {
            LogUtils.logDebug(TAG, "mPausing || isFinishing");
            return;
        }
        openCamera();
        if (previewing) {
            LogUtils.logDebug(TAG, "mPreviewing so stopPreview");
            stopPreview();
        }
        // Set the display orientation.
        if (Build.VERSION.SDK_INT > 8) {
            CameraUtils.setCameraDisplayOrientation(this, cameraId, camera);
        } else {
            camera.setDisplayOrientation(90);
        }
        applyParamFlags(-1);
        camera.setErrorCallback(errorCallback);
        int rotation = cameraHolder.getCameraRotation(this, cameraId);
        CameraHolder.FacingInfo info = new CameraHolder.FacingInfo();
        cameraHolder.getFacingInfo(cameraId, info);
        boolean flipHorizontal = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        try {
            LogUtils.logDebug(TAG, "setUpCamera");
            gpuImageHelper.setUpCamera(camera, rotation, flipHorizontal, false);
        } catch (Exception ex) {
            // A GPUImage setup failure releases the camera before being rethrown as a
            // RuntimeException.
            releaseCamera();
            throw new RuntimeException("startPreview failed", ex);
        }
        // On success the preview is running, smooth zoom is stopped and the capture state is idle.
        previewing = true;
        smoothZoomState = ZOOM_STOPPED;
        captureState = STATE_IDLE;
    }

    /**
     * Cycles through camera ids: with two cameras, 0 becomes 1 and 1 becomes 0. The button is
     * unclickable during the switch. The id is saved even if switchToCamera refused, in which case
     * the saved id is the unchanged current one.
     */
    public void switchCamera() {
        switchCameraButton.setClickable(false);
        switchToCamera((cameraId + 1) % cameraCount);
        updateSwitchIcon(cameraId);
        getSharedPreferences("MELVOLIX", Context.MODE_PRIVATE).edit()
                .putString("CAMERA_DEVICE_ID", String.valueOf(cameraId)).commit();
        switchCameraButton.setClickable(true);
    }

    /**
     * Ignored while paused or busy. The new id is stored before the old camera is released and the
     * preview restarted, because openCamera opens cameraId. Pending delayed restarts and the zoom
     * value are cleared so nothing from the old camera carries over, and focus and zoom are set up
     * again only if the restart succeeded.
     */
    private void switchToCamera(int cameraId) {
        if (!paused && isIdle()) {
            this.cameraId = cameraId;
            stopPreview();
            releaseCamera();
            focusManager.resetTouchFocus();
            handler.removeMessages(CameraHandler.CAMERA_DELAY_PREVIEW_START);
            jpegCallbackTime = 0;
            zoomValue = 0;
            if (restartPreview()) {
                setupFocus();
                setupZoom();
                resetFocusState();
                if (initialized) {
                    initEmptyHook();
                }
            }
        }
    }

    /**
     * Scales and crops the bitmap to the screen; front camera pictures are mirrored.
     */
    public Bitmap cropToScreen(Bitmap b) {
        // The display height is used as the target width and the display width as the target
        // height.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int dw = display.getHeight();
        int dh = display.getWidth();
        int bw = b.getWidth();
        int bh = b.getHeight();
        LogUtils.logDebug(TAG, dw + " " + dh);
        LogUtils.logDebug(TAG, bw + " " + bh);
        // The larger of the two ratios is used so the scaled bitmap covers the whole target, and
        // the excess is cropped evenly from both sides. For a 1080x1920 display (target 1920x1080)
        // and a 1632x1224 bitmap: ratiow 1.176, ratioh 0.882, ratio 1.176; the crop is 1632x918
        // starting at (0, 153) and scales to about 1920x1080.
        float ratiow = dw / (float) bw;
        float ratioh = dh / (float) bh;

        LogUtils.logDebug(TAG, ratiow + " " + ratioh);
        float ratio = ratiow > ratioh ? ratiow : ratioh;
        LogUtils.logDebug(TAG, ratio + " " + ratio);

        // scale matrix to transform the bitmap
        Matrix scale = new Matrix();
        scale.postScale(ratio, ratio);

        float cropx = (bw - ((float) dw / ratio)) / 2f;
        float cropy = (bh - ((float) dh / ratio)) / 2f;
        // do the crop
        Bitmap b1 = Bitmap.createBitmap(
                b, (int) cropx, (int) cropy,
                (int) (dw / ratio), (int) (dh / ratio),
                scale, true);
        // For a front camera the bitmap is flipped vertically and then turned 180 degrees, which
        // together make a left-right mirror.
        if (Build.VERSION.SDK_INT > 8) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                LogUtils.logDebug(TAG, "FACING_BACK");
            } else {
                LogUtils.logDebug(TAG, "FACING_FRONT");

                Matrix mtx_height = new Matrix();
                mtx_height.setScale(1, -1);
                Bitmap b2 = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(),
                        b1.getHeight(), mtx_height, true);
                mtx_height.setRotate(180, b1.getWidth() / 2f,
                        b1.getHeight() / 2f);
                Bitmap b3 = Bitmap.createBitmap(b2, 0, 0, b2.getWidth(),
                        b2.getHeight(), mtx_height, true);
                return b3;
            }
        }
        return b1;
    }

    /**
     * Implements the focus listener's capture step and is also called directly by the shutter
     * button. It does nothing and returns false unless takingPicture is set. A failing takePicture
     * turns the flash off, shows a toast and closes the activity; true is returned even when no
     * camera is held.
     */
    @Override
    public boolean capture() {
        if (!takingPicture) {
            return false;
        }
        LogUtils.logDebug(TAG, "takePicture:begin");
        PictureTakenCallback pictureCallback = new PictureTakenCallback();
        if (this.camera != null) {
            try {
                this.camera.takePicture(null, null, null, pictureCallback);
            } catch (Exception e) {
                parameters.setFlashMode("off");
                this.camera.setParameters(parameters);
                showToast("\u62cd\u7167\u5931\u8d25\uff01");
                ActivityStack.getInstance().finishActivity(this);
                e.printStackTrace();
            }
        }
        LogUtils.logDebug(TAG, "takePicture:end");
        return true;
    }

    @Override
    public void onFocusStarted() {
    }

    @Override
    public void onFocusFinished() {
    }

    @Override
    public void onFocusCanceled() {
    }

    /**
     * Focus requests from the focus manager are always permitted.
     */
    @Override
    public boolean isFocusAllowed() {
        return true;
    }

    protected void onInitialized() {
    }

    /**
     * Decodes the shot, crops and rotates it, then opens the editor or applies the selected filter.
     */
    public class PictureTakenCallback implements Camera.PictureCallback {
        final CameraActivity activity = CameraActivity.this;

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Receives the full-size JPEG and shows a progress message, which is dismissed here on
            // the unfiltered and error paths. The bitmap goes through the same crop, copy and
            // 90-degree turn as a system-camera file, so a 1920x1080 crop ends up 1080x1920.
            try {
                showProgress("\u6b63\u5728\u5904\u7406\u56fe\u50cf\uff0c\u8bf7\u7a0d\u5019...");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inTempStorage = new byte[32 * 1024];
                Bitmap obitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                LogUtils.logDebug(TAG, "obitmap:" + obitmap.getWidth() + " " + obitmap.getHeight());
                Bitmap b = cropToScreen(obitmap);
                if (b != obitmap) {
                    obitmap.recycle();
                }
                Bitmap result = DoodleView.copyBitmap(b);
                if (result != b) {
                    b.recycle();
                }
                Matrix mtx_width = new Matrix();
                mtx_width.setRotate(90, result.getWidth() / 2f, result.getHeight() / 2f);
                Bitmap b2 = Bitmap.createBitmap(result, 0, 0, result.getWidth(),
                        result.getHeight(), mtx_width, true);
                if (result != b2) {
                    result.recycle();
                }
                if (result != b2) {
                    result.recycle();
                }
                // With no filter the bitmap goes to MApplication and the editor opens with a fade.
                // With a filter, gpuImageView is made visible and given the filter, then the
                // bitmap together with CameraBitmapCallback, and takingPicture stays set here.
                GPUImageFilter gpuFilter = MApplication.getInstance().getGpuImage();
                if (gpuFilter == null) {
                    MApplication.getInstance().setBitmap(b2);
                    if (MApplication.getInstance().getBitmap() != b2) {
                        b2.recycle();
                    }
                    dismissProgress();
                    Bundle bundle = getIntent().getExtras();
                    Intent intent = new Intent(CameraActivity.this, PsActivity.class);
                    intent.putExtra("from", "CameraActivity");
                    intent.putExtra("mode", 1);
                    if (null != bundle) {
                        intent.putExtras(bundle);
                    }
                    startActivityForResult(intent, EDIT_PINTURE);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    takingPicture = false;
                } else {
                    gpuImageView.setVisibility(View.VISIBLE);
                    gpuImageView.setFilter(gpuFilter);
                    gpuImageView.a(b2, new CameraBitmapCallback(this));
                }
            } catch (OutOfMemoryError ex) {
                LogUtils.logDebug(TAG, "Out of memory error :(");
                dismissProgress();
                takingPicture = false;
                restartPreview();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgress();
                takingPicture = false;
                restartPreview();
            }
        }
    }

    /**
     * Swaps the shutter image on press and release; returning false leaves the event to the
     * button's own click handling.
     */
    public class TouchDownUpListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                captureImageButton.setImageResource(R.drawable.space_img_btn_shoot_hl);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                captureImageButton.setImageResource(R.drawable.space_img_btn_shoot);
            }
            return false;
        }
    }

    /**
     * The popup is built once, on the first accepted click, and reused; each accepted click
     * toggles it. Clicks within MIN_TIME_PERIOD of lastClickTime are ignored.
     */
    public class FlashButtonClickListener implements View.OnClickListener {
        final CameraActivity activity = CameraActivity.this;
        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            long timeperiod = currentTime - lastClickTime;
            if (timeperiod > MIN_TIME_PERIOD) {
                if (flashPopup == null) {
                    flashPopup = new PopupHelper(CameraActivity.this, R.layout.camera_select_flash);
                    flashPopup.setCallback(new CameraFlashCallback(this));
                    FlashOptionClickListener optionClickListener = new FlashOptionClickListener();
                    flashPopup.setOnClickListener(R.id.camera_falsh_up, optionClickListener);
                    flashPopup.setOnClickListener(R.id.camera_falsh_down, optionClickListener);
                }
                if (flashPopup.showing) {
                    flashPopup.dismiss();
                } else {
                    flashPopup.show(v);
                }
            }
        }
    }

    /**
     * Both options carry their flash mode string in the view tag. The mode is written to the
     * working parameters and the camera at once, and saved to preferences so applyCameraParameters
     * restores it on the next preview start.
     */
    public class FlashOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            flashPopup.dismiss();
            String flashMode = null;
            switch (v.getId()) {
                case R.id.camera_falsh_up:
                    flashMode = (String) v.getTag();
                    break;
                case R.id.camera_falsh_down:
                    flashMode = (String) v.getTag();
                    break;
                default:
                    break;
            }
            SharedPreferences localStore = getSharedPreferences("MELVOLIX", Context.MODE_PRIVATE);
            LogUtils.logDebug(TAG, "set flashMode: " + flashMode);
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
            localStore.edit().putString("CAMERA_FLASH_MODE", flashMode).commit();
            flashButton.setImageResource(getFlashIconRes(flashMode));
        }
    }

    /**
     * Holds one resume's capture state: jpegData is kept only for a capture intent, and
     * startSnapshot drives the snapshot path used by doSnap.
     */
    private class PictureSaver {
        byte[] jpegData;
        private Uri savedUri;

        private int computeOrientation(byte[] jpegData) {
            int orientation = 0;
            try {
                int[] degree = new int[1];
                orientation = degree[0];
            } catch (Exception e) {
                Log.e(TAG, "Exception while compressing image.", e);
            }
            return orientation;
        }

        /**
         * Outside a capture intent a NEW_PICTURE broadcast is sent with savedUri and the JPEG is
         * decoded small; for a capture intent the bytes are only kept.
         */
        public void onPictureReceived(byte[] jpegData, Camera camera) {
            if (!captureIntent) {
                int orientation = computeOrientation(jpegData);
                sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", savedUri));
                saveDecodedJpeg(jpegData, orientation, pictureSaver.getOutputUri());
            } else {
                // Keep the data for the capture intent.
                this.jpegData = jpegData;
            }
        }

        public void captureIfReady() {
            if (camera != null) {
                captureNow();
            }
        }

        public Uri getOutputUri() {
            return savedUri;
        }

        /**
         * Clears old bytes, sets rotation 0, replaces GPS data with just a timestamp in seconds,
         * writes the parameters and takes the picture with ShutterPictureCallback as the JPEG
         * callback. previewing is cleared because takePicture stops the preview.
         */
        private void captureNow() {
            jpegData = null;
            if (orientationHint != -1) {
            }
            // Set rotation and gps data.
            parameters.setRotation(0);
            parameters.removeGpsData();
            parameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
            camera.setParameters(parameters);
            camera.takePicture(null, null, null, new ShutterPictureCallback());
            previewing = false;
        }

        /**
         * A request while paused or already snapshotting is ignored. STATE_SNAPSHOT also blocks
         * touch focus and keeps cancelAutoFocus from cancelling the hardware focus.
         */
        public void startSnapshot() {
            if (paused || (captureState == STATE_SNAPSHOT)) {
                return;
            }
            shutterStartTime = System.currentTimeMillis();
            shutterCallbackTime = 0;
            captureState = STATE_SNAPSHOT;
            pictureSaver.captureIfReady();
        }

        private void clearJpegData() {
            jpegData = null;
        }
    }

    /**
     * Registered while the camera is shown. Pictures cannot be saved while the storage is
     * unmounted or being checked, so the user is told.
     */
    private static final class MediaMountReceiver extends BroadcastReceiver {
        /**
         * Holds the activity explicitly, since the class is static. Only the unmounted and
         * checking actions show a toast; mounted and scan-finished are just logged.
         */
        private final CameraActivity activity;

        MediaMountReceiver(CameraActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.logDebug(TAG, "media action: " + action);
            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_CHECKING.equals(action)) {
                activity.showToast("\u5b58\u50a8\u5361\u4e0d\u53ef\u7528");
            }
        }
    }

    /**
     * Keeps zoomValue and the working parameters in step with the hardware, so a later
     * setParameters does not reset the zoom. When a smooth zoom stops short of targetZoom it is
     * restarted: a target of 10 stopping at 6 starts again toward 10, and tracking ends once a
     * stop reports 10.
     */
    private final class ZoomChangeListener implements Camera.OnZoomChangeListener {
        @Override
        public void onZoomChange(int value, boolean stopped, Camera camera) {
            LogUtils.logDebug(TAG, "Zoom changed: value=" + value + ". stopped=" + stopped);
            zoomValue = value;

            // Keep parameters up to date.
            parameters.setZoom(value);

            if (stopped && (smoothZoomState != ZOOM_STOPPED)) {
                if (value != targetZoom) {
                    CameraActivity.this.camera.startSmoothZoom(targetZoom);
                    smoothZoomState = ZOOM_START;
                } else {
                    smoothZoomState = ZOOM_STOPPED;
                }
            }
        }
    }

    /**
     * Static, so it holds no activity reference; it only records a dead media server in the static
     * flag.
     */
    private static final class CameraErrorCallback implements Camera.ErrorCallback {
        @Override
        public void onError(int error, Camera camera) {
            if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                mediaServerDied = true;
                LogUtils.logDebug(TAG, "media server died");
            }
        }
    }

    /**
     * Records the focus result and takes the picture if a shot is pending.
     */
    private final class FocusThenCaptureCallback implements Camera.AutoFocusCallback {
        /**
         * Stores the time from autoFocusStartTime to this callback. A focus started for a snapshot
         * records its result and, if a shot is still wanted, takes the picture with
         * PictureTakenCallback as the JPEG callback; a plain focus beeps and records its result.
         * The indicator is updated in every case.
         */
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusEndTime = System.currentTimeMillis();
            autoFocusTime = autoFocusEndTime - autoFocusStartTime;
            LogUtils.logDebug(TAG, "mAutoFocusTime = " + autoFocusTime + "ms");
            LogUtils.logDebug(TAG, "mFocusState = " + focusState);
            if (focusState == STATE_FOCUS_STARTSNAPSHOT) {
                if (success) {
                    focusState = STATE_FOCUS_SUCCESS;
                } else {
                    focusState = STATE_FOCUS_FAIL;
                }
                if (takingPicture) {
                    LogUtils.logDebug(TAG, "takePicture:begin");
                    if (null != CameraActivity.this.camera) {
                        CameraActivity.this.camera.takePicture(null, null, new PictureTakenCallback());
                    }
                    LogUtils.logDebug(TAG, "takePicture:end");
                }
            } else if (focusState == STATE_FOCUS_START) {
                ToneGenerator tg = toneGenerator;
                if (tg != null) {
                    tg.startTone(ToneGenerator.TONE_PROP_BEEP2);
                }
                if (success) {
                    focusState = STATE_FOCUS_SUCCESS;
                } else {
                    focusState = STATE_FOCUS_FAIL;
                }
            } else if (focusState == FOCUS_NOT_STARTED) {
            }
            updateFocusIndicator();
        }
    }

    /**
     * Ignored while paused. Puts both states back to idle so isIdle holds again, passes the result
     * to the focus manager and sets autoFocused, so the next shutter press captures without
     * focusing again.
     */
    private final class FocusStateCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (paused) {
                return;
            }

            focusState = FOCUS_NOT_STARTED;
            autoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
            Log.v(TAG, "mAutoFocusTime = " + autoFocusTime + "ms");
            captureState = STATE_IDLE;
            focusManager.onAutoFocus(success);
            autoFocused = true;
        }
    }

    private final class ShutterPictureCallback implements Camera.PictureCallback {
        public ShutterPictureCallback() {
        }

        @Override
        public void onPictureTaken(byte[] jpegData, Camera camera) {
            if (paused) {
                return;
            }
            jpegCallbackTime = System.currentTimeMillis();
            if (shutterCallbackTime != 0) {
                shutterLatency = shutterCallbackTime - captureStartTime;
                pictureDisplayedToJpegTime = jpegCallbackTime - shutterCallbackTime;
            } else {
                shutterLatency = rawCallbackTime - captureStartTime;
                pictureDisplayedToJpegTime = jpegCallbackTime - rawCallbackTime;
            }
            LogUtils.logDebug(TAG, "mPictureDisplayedToJpegCallbackTime = "
                    + pictureDisplayedToJpegTime + "ms");
            // 500 ms from display to JPEG schedules the restart 700 ms later; 1500 ms gives a
            // negative delay and restarts at once; exactly 1200 posts a zero-delay message. For a
            // capture intent the preview is not restarted.
            if (!captureIntent) {
                // Restart the preview no earlier than 1.2s after the picture was displayed
                long delay = 1200 - pictureDisplayedToJpegTime;
                if (delay < 0) {
                    restartPreview();
                } else {
                    handler.sendEmptyMessageDelayed(CameraHandler.CAMERA_DELAY_PREVIEW_START, delay);
                }
            }
            pictureSaver.onPictureReceived(jpegData, camera);
            getDefaultState();
            if (pictureCount < 1) {
            }
            // The finish time is computed here only when no delayed restart is pending; otherwise
            // the handler computes it after restarting.
            if (!handler.hasMessages(CameraHandler.CAMERA_DELAY_PREVIEW_START)) {
                long finalTime = System.currentTimeMillis();
                jpegFinishTime = finalTime - jpegCallbackTime;
                LogUtils.logDebug(TAG, "mJpegCallbackFinishTime = " + jpegFinishTime + "ms");
                jpegCallbackTime = 0;
            }
        }
    }

    /**
     * Double tap toggles between no zoom and maximum zoom.
     */
    private class DoubleTapZoomListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Acts only when resumed, idle, previewing and not in a smooth zoom. With maxZoom 30, a
         * zoom of 5 jumps to 30 and 30 goes back to 0. Bit 2 makes requestParamUpdate apply just
         * the zoom.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean handled = false;
            if (!paused && isIdle() && previewing && smoothZoomState == ZOOM_STOPPED) {
                if (zoomValue < maxZoom) {
                    zoomValue = maxZoom;
                } else {
                    zoomValue = 0;
                }
                requestParamUpdate(2);
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Message codes start at 2; SET_CAM_PARAMS equals the literal 5 used in requestParamUpdate, so
     * the two must stay in step.
     */
    private class CameraHandler extends Handler {
        private static final int FIRST_TIME_INIT = 2;
        private static final int CAMERA_DELAY_PREVIEW_START = 3;
        private static final int CLEAR_SCREEN_DELAY = 4;
        private static final int SET_CAM_PARAMS = 5;

        /**
         * Runs on the main looper. FIRST_TIME_INIT performs first setup,
         * CAMERA_DELAY_PREVIEW_START restarts the preview after a capture and records the JPEG
         * finish time, CLEAR_SCREEN_DELAY lets the screen sleep, and SET_CAM_PARAMS retries
         * pending parameters with no new bits.
         */
        @Override
        public void handleMessage(Message msg) {
            LogUtils.logDebug(TAG, "mJpegCallbackFinishTime = " + jpegFinishTime + "ms");

            switch (msg.what) {
                case FIRST_TIME_INIT: {
                    initialize();
                    break;
                }
                case CAMERA_DELAY_PREVIEW_START: {
                    restartPreview();
                    if (jpegCallbackTime != 0) {
                        long finalTime = System.currentTimeMillis();
                        jpegFinishTime = (finalTime - jpegCallbackTime);
                        LogUtils.logDebug(TAG, "mJpegCallbackFinishTime = " + jpegFinishTime + "ms");
                        jpegCallbackTime = 0;
                    }
                    break;
                }
                case CLEAR_SCREEN_DELAY: {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
                case SET_CAM_PARAMS: {
                    requestParamUpdate(0);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
