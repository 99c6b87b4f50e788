/*
 * Overlay that plays a photo's video inside the viewer. bindPhoto shows the cover through
 * ImageLoader and either asks the API for the video path, whose VideoUrlCallback then calls
 * startDownload, or downloads at once. startDownload runs VideoDownloadTask on a new thread, and
 * VideoDownloadCallback posts each download event back to the handler. openVideo resets the
 * player, enters fullscreen, swaps the cover for the video surface and starts playback with
 * preparation posted half a second later. A click on the container or video area calls hideVideo,
 * which cancels the download, hides the views and releases the player; the context must be an
 * Activity.
 */
package com.melvolix.poppy.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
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

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.HttpDownloader;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.model.Photo;

public class VideoPlayerLayout extends RelativeLayout   implements View.OnClickListener{
	
	/**
	 * Created by initPlayer and set to null by releasePlayer; openVideo recreates it when needed.
	 */
	MediaPlayer mediaPlayer;
	String videoPath = null;
	/**
	 * Replaced on each startDownload; hideVideo cancels whichever one is current.
	 */
	HttpDownloader downloader = null;
    private View contentView;
	private View videoSurface;
    ImageView coverView;
    TextView downloadText;
    
    LinearLayout videoContainer;
	VideoDownProgressView progressView;
    /**
     * Static, so it holds the state last set by any instance.
     */
    public static boolean fullscreenActive = false;
    
	/**
	 * Side length of the square video surface, computed in createSurface.
	 */
	private int surfaceSize = 0;
	private RelativeLayout container;
	/**
	 * Built in the constructor, so its posts run on the constructing thread; download events use
	 * it to reach the views.
	 */
	private Handler handler = null;
	private Context context;
	private boolean videoReady;
	
	public VideoPlayerLayout(Context context) {
		super(context);
		this.context = context;
        videoReady = false;
		handler = new Handler();
		// Views and the player are built here, so every later method can assume the child views
		// exist.
		createViews();
	}
	
	public void bindPhoto(Photo photo){
    	// A null photo changes nothing.
    	if (photo != null) {
		    ImageLoader.getInstance().displaySinglePhoto( context, photo.id,
		    		coverView, new CoverImageCallback(this), 
                    photo.isVideo());
		    container.setVisibility(View.VISIBLE);
		    coverView.setVisibility(View.VISIBLE);
		    progressView.setVisibility(View.VISIBLE);
		    // Same starting angle as requestVideoUrl uses.
		    progressView.setAngle(18);
		    
		    // An empty path means the API has not supplied one for this photo yet; once a callback
		    // fills it, later binds download at once.
		    if (TextUtils.isEmpty((photo.videoPath))) {
			    requestVideoUrl(photo);
			} else {
				startDownload(photo.videoPath);
			}
		}
	}
	
	public void requestVideoUrl(Photo photo){
		// Repeats the emptiness check, so a direct call for a photo with a known path does
		// nothing.
		if (TextUtils.isEmpty(photo.videoPath)) {
			LogUtils.logDebug("MyViewPagerAdapter","bindVideoView==requestWithURL");
			ApiRequest request = ApiRequest.create(context, "http://photos.example/api/appsecure/get_single_image.php", true);
			request.addParam("id", String.valueOf(photo.id));
			request.addParam("type", "space_public_photo");
			request.setCacheEnabled(false);
			
			progressView.setVisibility(View.VISIBLE);
		    progressView.setAngle(18);
		    downloadText.setVisibility(View.GONE);
			
			// The callback stores the paths in the photo and then starts the download.
			request.requestString(new VideoUrlCallback(this,photo));
		}
	}
	void startDownload(String url) {
		// Stored before the thread starts, so hideVideo can clear it.
		videoPath = url;
		downloader = new HttpDownloader();
		// The download runs on its own thread, so the network work never blocks the caller.
		new Thread(new VideoDownloadTask(this,url)).start();
	}
	
	
	private void createViews() {
		// Inflating with this layout as root attaches the inflated views directly to it.
		contentView = LayoutInflater.from(context).inflate(R.layout.space_public_video,this);
		container = (RelativeLayout) contentView.findViewById(R.id.rl_container);
		coverView = (ImageView) contentView.findViewById(R.id.img_photo);
		progressView = (VideoDownProgressView) findViewById(R.id.progress_view);
		Bitmap video_play = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_video_preview_play);
		// The progress view takes the play icon bitmap's size, for example a 96 x 96 icon gives a
		// 96 x 96 progress view.
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)progressView.getLayoutParams();  
		int playWidth = video_play.getWidth();
        int playHeight = video_play.getHeight();
        para.width = playWidth;  
        para.height = playHeight;
		
		videoContainer = (LinearLayout) contentView.findViewById(R.id.ll_video_contain);
		// Both areas call onClick, which hides the video.
		videoContainer.setOnClickListener(this);
		container.setOnClickListener(this);
		downloadText = (TextView) contentView.findViewById(R.id.tv_down_text);
		// Must follow the lookup of videoContainer, since the surface is added to it.
		createSurface();
   	}
	
	// scales the view to the video size so that it fits into videoWidth x videoHeight
	private void fitVideoView(Activity activity, MediaPlayer mp, View adaptVideo, int videoWidth, int videoHeight) {
        
		int actualVideoWidth = mp.getVideoWidth();
        int actualVideoHeight = mp.getVideoHeight();
        // With no video size yet, as before a source is prepared, the view keeps its current size.
        if(actualVideoHeight == 0 || actualVideoWidth == 0) {return;}
        
        float widthRatio = actualVideoWidth / (float)videoWidth;
        float heightRatio = actualVideoHeight / (float)videoHeight; 

        if ((widthRatio > 0) || (heightRatio > 0)) {
            // Example: a 1280 x 720 video in a 1000 x 1000 box gives ratios 1.28 and 0.72; the
            // larger wins, so both sides are divided by 1.28, giving 1000 x 562.
            if (widthRatio <= heightRatio) {
                actualVideoWidth = (int)(actualVideoWidth / heightRatio);
                actualVideoHeight = (int)(actualVideoHeight / heightRatio);
            } else {
                actualVideoWidth = (int)(actualVideoWidth / widthRatio);
                actualVideoHeight = (int)(actualVideoHeight / widthRatio);
            }
        }
        
        ViewGroup.LayoutParams lParam = adaptVideo.getLayoutParams();
        lParam.width = actualVideoWidth;
        // Only the layout params object changes; the new size shows at the view's next layout
        // pass.
        lParam.height = actualVideoHeight;
        
    }
    
    @SuppressWarnings("deprecation")
	private void createSurface() {
    	// Screen width minus 10 dp: on a 1080-pixel screen where 10 dp is 30 pixels, the side is
    	// 1050.
    	surfaceSize = ScreenUtils.getScreenSize((Activity) context).x - ScreenUtils.dpToPx(getResources(), 10);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    params.width = surfaceSize;
	    params.height = surfaceSize;

        // TextureView from API 14, SurfaceView below; which listener is attached later depends on
        // the type made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			videoSurface = new TextureView(getContext());
		} else {
			videoSurface = new SurfaceView(getContext());
		}
        // Index 0 places the surface behind any other children of the container.
        videoContainer.addView(videoSurface,0,params);
        initPlayer();
        // Surface listeners are attached only when a player exists; they hand the surface to that
        // player.
        if (mediaPlayer!=null) {
        	fitVideoView((Activity) context,mediaPlayer,videoSurface, surfaceSize, surfaceSize);
        	
        	if(videoSurface instanceof SurfaceView) {
        		((SurfaceView)videoSurface).getHolder().addCallback(new VideoSurfaceCallback(this));
			} else {
				((TextureView)videoSurface).setSurfaceTextureListener(new VideoSurfaceListener(this));
			}
		}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }
    
    private void initPlayer() {
    	// Creates the player and its completion, error and prepared listeners only when none
    	// exists, so repeated calls are harmless.
    	if(mediaPlayer == null){
    		mediaPlayer = new MediaPlayer();
    		mediaPlayer.setOnCompletionListener(new CompletionListener(this));
    		mediaPlayer.setOnErrorListener(new ErrorListener(this));
    		mediaPlayer.setOnPreparedListener(new PreparedListener(this));
    	}
    }
    public void releasePlayer() {
    	if (mediaPlayer != null) {
            // Reset then release frees the player; nulling the field lets initPlayer build a fresh
            // one.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @SuppressLint("NewApi")
	private void startPlayback(final View adaptVideo,String videoPath) {
        try {
        	if(mediaPlayer != null){
        		// Audio is routed to the music stream.
        		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            	mediaPlayer.setDataSource(videoPath);
            	fitVideoView((Activity) context,mediaPlayer,adaptVideo, surfaceSize, surfaceSize);
            	// Uses the view's handler to run the prepare step 500 ms later; if setting the
            	// source throws, the catch below skips this post.
            	getHandler().postDelayed(new PrepareTask(this,adaptVideo), 500);
        	}
        } catch (Exception e) {
            // Fail silently.
        }
    }
    
    public void openVideo(Bitmap coverBitmap,String videoPath){
        initPlayer();
        
		// A playing player is stopped first; reset then returns it to the idle state in which
		// setDataSource is allowed.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
        setFullscreen(true);
		videoContainer.setVisibility(View.VISIBLE);
		// Hiding the cover lets the surface underneath show.
		coverView.setVisibility(View.GONE);
		
	    videoReady = true;
		LogUtils.logInfo("DownView==","openVideo==videoPath=="+videoPath);
        startPlayback(videoSurface,videoPath);
    }
    
    public void hideVideo(){
    	videoReady = false;
    	videoPath = null;
    	if (downloader != null) {
    		// Stops any running download before the views are hidden.
    		downloader.cancel();
    	}
        
    	container.setVisibility(View.GONE);
    	videoContainer.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		// Releasing here means the next openVideo starts with a new player.
		releasePlayer();
    }
    
    //==============================================================================================
    //
    // fullscreen support
    //
    //==============================================================================================

    private void setFullscreen(boolean fullscreen) {
    	// The static flag is updated before the window flags change.
    	fullscreenActive = fullscreen;
        // Entering clears FORCE_NOT_FULLSCREEN first, since that flag would keep the status bar
        // showing; leaving does the reverse and also drops the no-limits layout.
        if (fullscreen) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

	@Override
	public void onClick(View arg0) {
		// Any click on the registered areas stops and hides the video.
		hideVideo();
	}
	
	/**
	 * Download listener whose events may arrive on the download thread, so each view change is
	 * posted to the layout's handler as a task.
	 */
	class VideoDownloadCallback implements HttpDownloader.DownloadListener  {
        /**
         * Gives the posted tasks access to the enclosing layout.
         */
        final VideoPlayerLayout layout = VideoPlayerLayout.this;
        int maxRetries = 5;
        String videoUrl = null;

        VideoDownloadCallback(String videoUrl){
        	this.videoUrl =  videoUrl;
        }
        
	    @Override
	    public void onStart(){
	    	LogUtils.logDebug("DownView==","onStart");
	    	// Posts run in order, so this reset lands before any progress update.
	    	handler.post(new ResetProgressTask(this));
	    }
	    
	    @Override
	    public void onProgress(int progress, int max) {
	    	LogUtils.logDebug("DownView==","onProgress=="+progress+"  "+max);
	    	// Each progress report becomes one posted task carrying the current and maximum
	    	// values.
	    	handler.post(new ProgressUpdateTask(this,progress,max));
	    }
	    @Override
	    public void onComplete() {
	    	// Posted after all earlier progress tasks, so completion handling runs last.
	    	handler.post(new DownloadDoneTask(this));
	    }
	    @Override
	    public void onError(String msg) {
	    	// Errors are only logged; the progress view stays as it was.
	    	LogUtils.logDebug("DownView==","onError=="+msg);
	    }
	    @Override
	    public void onCancel() {
	    	handler.post(new EmptyTask(this));
	    }
	}
}
