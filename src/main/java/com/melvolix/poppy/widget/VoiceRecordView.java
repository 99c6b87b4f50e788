/*
 * Records a voice clip of up to 10 seconds while the record button is held, then lets the user
 * play it back or delete it. Touch-down starts a one-second Timer and, 500 ms later, the recorder
 * thread; each tick raises recordSeconds and goes through the handler to ProgressHandler, which
 * stops everything at 10. Release cancels the timer and any pending start and stops recording.
 * Recorder and player callbacks are posted to the handler as small runnables, so view changes run
 * on the handler's thread; the clip is kept at one temp path in the cache dir.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.speex.audio.SpeexPlayer;
import com.melvolix.speex.audio.SpeexRecorder;

import java.io.File;
import java.util.Timer;

public class VoiceRecordView extends LinearLayout {

	RecordStatusView volumeView;
	Button recordButton;
	Button playButton;
	Button deleteButton;
	ProgressBar progressBar;
	TextView stateText;
	public Timer recordTimer;
	Thread recordThread;
	/**
	 * Seconds in the current take: raised on the Timer thread, reset on touch-down, and reused as
	 * the playback bar's maximum.
	 */
	int recordSeconds;
	private SpeexPlayer player;
	SpeexRecorder recorder;
	private String filePath;
	private File tempFile;
	Context context;
	private LinearLayout contentView;
	private ButtonClickListener clickListener;

	/**
	 * Created during field initialisation, so it binds to the Looper of the thread that constructs
	 * the view, before initView or any listener runs.
	 */
	Handler handler = new ProgressHandler(this);
	/**
	 * The pending delayed start task, kept so that a later touch-down or stopRecord can cancel it.
	 */
	private Runnable checkRunnable;

	class RecordVolumeListener implements SpeexRecorder.VolumeListener {

		final VoiceRecordView outer = VoiceRecordView.this;

		private RecordVolumeListener() {
		}

		@Override
		public void onVolumeChanged(int volume) {
			handler.post(new VolumeUpdateRunnable(this, volume));
		}
	}

	public class TouchListener implements OnTouchListener {

		final VoiceRecordView outer = VoiceRecordView.this;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new take returns the bar to the 10-second scale, since playback rescales it to
				// the last take's length.
				progressBar.setMax(10);
				progressBar.setProgress(0);

				recordSeconds = 0;
				recordButton.setText(context
						.getString(R.string.ps_text_voice_ing));
				recordTimer = new Timer();
				// First tick after one second, then every second; each press needs a new Timer
				// because a cancelled Timer cannot schedule again.
				recordTimer.schedule(new RecordTickTask(this), 1000, 1000);
				scheduleRecord();

				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (recordTimer != null)
					recordTimer.cancel();
				// A release before the first tick leaves recordSeconds at 0, which counts as a
				// failed take.
				if (recordSeconds > 0) {
					playButton.setVisibility(VISIBLE);
					deleteButton.setVisibility(VISIBLE);
					playButton.setText(context
							.getString(R.string.ps_text_voice_replay));
					stateText.setText(context.getString(
							R.string.ps_text_voice_max,
							10)
							+ ","
							+ context.getString(R.string.ps_text_voice_ed,
									recordSeconds));
				} else {
					Toast.makeText(context, R.string.ps_dialog_voice_fail,
							Toast.LENGTH_SHORT).show();
				}

				recordButton.setText(R.string.ps_text_voice_retube);
				progressBar.setProgress(0);
				// Also removes the delayed start, so a press shorter than 500 ms never starts the
				// recorder.
				stopRecord();
				break;
			}
			// Not consuming the event lets the button's own touch handling run too.
			return false;
		}
	}

	public class ButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.voice_play_btn:
				// A press while playing acts as stop; otherwise it starts playback of the temp
				// file.
				if (player != null && player.isPlaying) {
					playButton.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.ps_icon_voice_play_selector),
							null, null);
					stopPlay();
					playButton.setText(context
							.getString(R.string.ps_text_voice_replay));
					deleteButton.setEnabled(true);
				} else {
					// Scaled to the recorded length so the seconds from ProgressUpdateRunnable
					// fill the bar; delete stays disabled until playback ends.
					progressBar.setMax(recordSeconds);
					startPlay(getTmpAudioPath(), new PlayListener());
					playButton.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.ps_icon_voice_stop_selector),
							null, null);
					playButton.setText(context
							.getString(R.string.ps_text_voice_stop));
					deleteButton.setEnabled(false);
				}
				break;
			case R.id.voice_delete_btn:
				// Removes the clip and returns the controls to the empty state on the 10-second
				// scale.
				deleteTempFile();
				progressBar.setMax(10);
				stateText.setText(context.getString(R.string.ps_text_voice_max,
						10));
				recordButton.setText(context
						.getString(R.string.ps_text_voice_tube));
				playButton.setVisibility(INVISIBLE);
				deleteButton.setVisibility(INVISIBLE);
				break;
			}

		}
	}

	public VoiceRecordView(Context context) {
		super(context);
		this.context = context;
		initView();

	}

	private void initView() {
		recorder = new SpeexRecorder(getTmpAudioPath());
		recorder.setVolumeListener(new RecordVolumeListener());

		contentView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.ps_voice, null);
		deleteButton = (Button) contentView.findViewById(R.id.voice_delete_btn);
		playButton = (Button) contentView.findViewById(R.id.voice_play_btn);
		recordButton = (Button) contentView.findViewById(R.id.voice_tube_btn);
		stateText = (TextView) contentView.findViewById(R.id.voice_state_tv);
		progressBar = (ProgressBar) contentView
				.findViewById(R.id.voice_progressber);
		progressBar.setMax(10);
		clickListener = new ButtonClickListener();
		playButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		recordButton.setOnTouchListener(new TouchListener());
		stateText.setText(getContext().getString(R.string.ps_text_voice_max,
				10));
		if (recordSeconds > 1) {
			playButton.setVisibility(VISIBLE);
			deleteButton.setVisibility(VISIBLE);
			playButton.setText("回放");
		} else {
			playButton.setVisibility(INVISIBLE);
			deleteButton.setVisibility(INVISIBLE);
		}
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);
		addView(contentView);
	}

	public String getTmpAudioPath() {
		String path;
		// Reuses the remembered file while it exists; otherwise, as after deleteTempFile, it
		// builds a File with the same name in cache/audio, creating the folder if needed, so the
		// path comes out the same either way.
		if (tempFile != null && tempFile.exists()) {
			path = tempFile.getAbsolutePath();
		} else {
			File root = getContext().getCacheDir();
			File dir = new File(root, "audio");
			if (!dir.exists()) {
				dir.mkdir();
			}
			LogUtils.logDebug("file", "root:" + root.getAbsolutePath());
			tempFile = new File(dir, "message_temp_.spx");
			path = tempFile.getAbsolutePath();
		}

		return path;
	}

	private void startPlay(String filePath, SpeexPlayer.Callback callback) {
		try {
			player = new SpeexPlayer(filePath, callback, context);
			player.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Player callbacks, posted to the handler so the views are touched only on the handler's
	 * thread.
	 */
	public class PlayListener implements SpeexPlayer.Callback {

		final VoiceRecordView outer = VoiceRecordView.this;

		@Override
		public void onComplete(boolean isPlaying) {
			handler.post(new PlayFinishRunnable(this));
		}

		@Override
		public void onProgress(final int seconds) {
			handler.post(new ProgressUpdateRunnable(this, seconds));
		}

	}

	final void stopPlay() {
		try {
			if (player != null && player.isPlaying) {
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void scheduleRecord() {
		stopPlay();
		// Skipped while a take is already recording; otherwise any earlier pending start is
		// removed, so at most one start task is queued.
		if (!recorder.isRecording()) {
			if (checkRunnable != null) {
				handler.removeCallbacks(checkRunnable);
			}
			// 延迟500毫秒后开始录音
			checkRunnable = new RecordStartTask(this);
			handler.postDelayed(checkRunnable, 500);
		}

	}

	final void stopRecord() {
		if (checkRunnable != null) {
			handler.removeCallbacks(checkRunnable);
			checkRunnable = null;
		}
		// Only a running recorder is touched: its recording flag is cleared and its thread
		// interrupted.
		if (recorder != null && recorder.isRecording()) {
			recorder.setRecording(false);
			if (recordThread != null) {
				recordThread.interrupt();
			}
		}
	}

	private void deleteTempFile() {
		AppUtils.deleteFile(getTmpAudioPath());
	}

}
