/*
 * Previews a just-recorded video in a square surface with its thumbnail, lets the user play it
 * back, and then passes it on according to where recording started. initViews reads the video and
 * thumbnail paths from the intent and closes the screen if the video file is missing. The surface
 * callbacks store the holder that playVideoFile later attaches to the shared MediaPlayer, so
 * playback relies on the surface having been created first. Confirming releases the player before
 * sendRecordedVideo branches on the source type; going back discards both files.
 */
package com.melvolix.poppy.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvolix.poppy.ChatGroupSendActivity;
import com.melvolix.poppy.PsActivity;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.DateUtils;
import com.melvolix.poppy.lib.ImageUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.StoragePaths;
import com.melvolix.poppy.lib.ToastUtil;
import com.melvolix.poppy.lib.VideoSurfaceUtil;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.SendHelper;

import java.io.File;

public class PreviewVideoActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener
{
	/**
	 * Request code for the ChatGroupSendActivity launch, matched again in onActivityResult.
	 */
	private final int requestCode = 1;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	String videoPath;
	String thumbPath;
	ImageView playButton;
	ImageView thumbImage;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ScreenUtils.setFullScreen(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_priview_video);
		initViews();
	}

	@Override
	public void onBackPressed()
	{
		// The player is released before the files are deleted so it no longer holds the video that
		// is about to be removed.
		releasePlayer();
		StoragePaths.deleteRecursively(videoPath);
		StoragePaths.deleteRecursively(thumbPath);
		playButton.setVisibility(View.VISIBLE);
		thumbImage.setVisibility(View.VISIBLE);
		super.onBackPressed();
	}

	protected void initViews()
	{
		Intent intent = this.getIntent();
		videoPath = intent.getStringExtra("KEY_VIDEO_PATH");

		// The video area is made square with the screen width as its side, e.g. a 1080 px wide
		// screen gives a 1080 by 1080 area.
		int videoSize = ScreenUtils.getScreenSize(this).x;
		View videoArea = findViewById(R.id.videoAreaLayout);
		ViewGroup.LayoutParams params = videoArea.getLayoutParams();
		params.width = videoSize;
		params.height = videoSize;

		this.surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setKeepScreenOn(true);
		// Registering this activity as callback is what fills surfaceHolder, which playVideoFile
		// hands to the player.
		holder.addCallback(this);

		playButton = (ImageView)findViewById(R.id.playVideo);
		playButton.setOnClickListener(this);
		thumbImage = (ImageView)findViewById(R.id.videoImage);

		File recordedFile = new File(videoPath);
		// The confirm button only gets a listener when the recorded path is an existing regular
		// file; otherwise the user sees a toast and the activity finishes.
		if (recordedFile.exists() && recordedFile.isFile()) {
			thumbPath = intent.getStringExtra("KEY_VIDEO_THUMB_IMAGE_PATH");
			if (!DateUtils.isEmpty(thumbPath)) {
				Bitmap bitmap = ImageUtils.decodeFileSafely(thumbPath, ImageUtils.computeSampleOptions(thumbPath, 0.0F, 0.0F));
				thumbImage.setImageBitmap(bitmap);
			}
			findViewById(R.id.btn_preview_ok).setOnClickListener(this);
		} else {
			ToastUtil.show(getBaseContext(), "录制视频失败");
			finish();
		}
	}

	/**
	 * 回放视频
	 */
	private boolean startPlayback()
	{
		// True means the file existed and playVideoFile was called; since playVideoFile swallows
		// its own exceptions, true does not prove that playback started.
		boolean bIfPlay = false;
		try {
			File videoFile = new File(videoPath);
			if (videoFile.exists() && videoFile.isFile()) {
				playVideoFile(videoFile.getPath());
				bIfPlay = true;
			} else {
				ToastUtil.show(this.getBaseContext(), "视频文件不存在");
			}

		} catch (Exception e) {
			releasePlayer();
		}
		return bIfPlay;
	}

	/**
	 * 调用系统播放
	 */
	private void playVideoFile(String videoFile)
	{
		try {
			// The player is built lazily once and keeps its completion and prepared listeners;
			// releasePlayer sets it back to null so the next call builds a fresh one.
			if (null == mediaPlayer) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(new PreviewCompletionListener(this));
				mediaPlayer.setOnPreparedListener(new PreviewPreparedListener(this));
			}
			// reset returns a reused player to the idle state, which setDataSource requires after
			// an earlier playback.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(videoFile);
			mediaPlayer.setDisplay(surfaceHolder);
			// prepare is synchronous, so the video size is known when fitVideoSize scales the
			// surface to its current width and height.
			mediaPlayer.prepare();
			VideoSurfaceUtil.fitVideoSize(this, mediaPlayer, surfaceView, surfaceView.getWidth(), surfaceView.getHeight());
		} catch (Exception ex) {
		}
	}

	private void releasePlayer()
	{
		try {
			if (mediaPlayer != null) {
				// stop can throw in some player states; the catch keeps back and confirm working
				// in that case.
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception ex) {
		}
	}

	// -------------surfaceCreated----------------
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder)
	{
		this.surfaceHolder = surfaceholder;
	}

	/**
	 * 视频播放区域有变化回调
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
	{
		this.surfaceHolder = surfaceholder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder)
	{
	}

	// --------------------surfaceCreated end-------------

	/**
	 * 停止播放视频
	 */
	final void stopPlayer()
	{
		try {
			if (this.mediaPlayer != null) {
				// Unlike releasePlayer, this keeps the instance and leaves it reset to idle so it
				// can be reused.
				this.mediaPlayer.stop();
				this.mediaPlayer.reset();
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.btn_preview_ok: {
				// Playback is ended before sending so the video file is no longer held by the
				// player.
				releasePlayer();
				sendRecordedVideo();
				break;
			}
			case R.id.playVideo: {
				startPlayback();
				break;
			}
		}
	}

	private void sendRecordedVideo()
	{
		RecordVideoSource.RecordSourceType recordFrom = (RecordVideoSource.RecordSourceType)this.getIntent().getSerializableExtra("KEY_RECORD_VIDEO_FROM");
		PsActivity.SendType sendType = PsActivity.SendType.SEND_TYPE_HALL;
		// RecordVideoPersonPublic sets a public space send type and falls through into default,
		// which uploads at once; any other unlisted source keeps the hall type and first asks for
		// confirmation. The two chat sources delete the thumbnail and pass only the video path on.
		switch (recordFrom) {
			case RecordVideoPersonPublic:
				sendType = PsActivity.SendType.SEND_TYPE_SPACE_PUBLIC;
			default:
				if (sendType == PsActivity.SendType.SEND_TYPE_HALL) {
					new DialogHelper(this).showOkCancelDialog(getString(R.string.dialog_title_notify),
							getString(R.string.ps_alert_send_to_hall), new HallSendListener(this, recordFrom), null);
				} else {
					uploadVideo(recordFrom, sendType);
				}
				break;
			case RecordVideoFromChat:
				StoragePaths.deleteRecursively(thumbPath);
				Intent resultIntent = new Intent();
				Bundle resultBundle = new Bundle();
				resultBundle.putString("videoPath", videoPath);
				resultIntent.putExtras(resultBundle);
				// Result code 800 carries the video path back to the chat screen that opened this
				// preview.
				setResult(800, resultIntent);
				sessionManager.finishActivity(this);
				break;
			case RecordVideoFromChatGroup:
				StoragePaths.deleteRecursively(thumbPath);
				Bundle bundle = new Bundle();
				Intent intent = new Intent(this, ChatGroupSendActivity.class);
				bundle.putString("videoPath", videoPath);
				// KEY_FROM 2 is the value this screen passes to ChatGroupSendActivity alongside
				// the video path.
				bundle.putInt("KEY_FROM", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent, requestCode);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				setResult(800, null);
				sessionManager.finishActivity(this);
				break;
		}
	}

	final void uploadVideo(RecordVideoSource.RecordSourceType recordFrom, PsActivity.SendType sendType)
	{
		// The video path goes through SendHelper.uploadImage with the chosen send type, and
		// PublishCallback is given the record source.
		SendHelper.uploadImage(this, videoPath, sendType, new PublishCallback(this, recordFrom));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the group-send request returning RESULT_OK forwards its data with code 800 and
		// closes every activity through sessionManager.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			setResult(800, data);
			sessionManager.finishAll();
		}
	}
}
