/*
 * A press-to-talk button that records Speex audio and reports the result through RecordListener.
 * Touch events become numbered messages on a UiHandler, so starting and stopping run on the
 * handler's thread in the order they were sent. The recorder's volume callbacks are posted to the
 * same handler, and checkTimeout runs with each of them. The paired RecordStatusView shows volume,
 * elapsed time and the recording, cancel or timeout panel; it is used without a null check, so it
 * must be set before any touch. Sliding the finger up sets cancelSend, and about 9.8 seconds of
 * recording ends the clip on its own.
 */
package com.melvolix.poppy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.Toast;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.speex.audio.SpeexRecorder;

import java.io.File;

public class RecordButton extends Button {

	/**
	 * Chosen once in init and given to the recorder; finishRecording reads this same file back as
	 * Base64.
	 */
	private String audioPath;

	private float touchStartY;
	SpeexRecorder recorder;
	/**
	 * True while the finger is more than 40 dp above its touch-down point; finishRecording
	 * delivers nothing while it is set.
	 */
	private boolean cancelSend = false;
	Thread recordThread;
	/**
	 * Set by checkTimeout. Once it is true, moves are ignored and ACTION_UP sends no stop message,
	 * because the timeout has already sent one.
	 */
	private boolean timedOut = false;
	/**
	 * Reset to 0 when a press starts; checkTimeout and finishRecording do nothing until it is
	 * positive.
	 */
	long startTime = 0;
	private long endTime = 0;
	private Handler handler;

	RecordListener recordListener;
	private Runnable progressRunnable;
	RecordStatusView statusView;

	public interface RecordListener {
		void onRecordStarted();
		void onRecordFinished(String audioBase64, int duration);
		void onRecordCancelled();
	}

	// Message 1 starts recording, 2 stops it, 3 stops it and delivers the result
	class UiHandler extends Handler {
		final RecordButton recordButton = RecordButton.this;

		private UiHandler() {
		}

		/**
		 * Calling super first keeps any Runnable attached to the message working, and then the
		 * what code is switched on; message 3 also posts a ResetRecordRunnable 300 ms after
		 * stopping.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				startRecording();
				break;
			case 2:
				stopRecording();
				break;
			case 3:
				stopRecording();
				postDelayed(new ResetRecordRunnable(this), 300);
				break;
			}
		}
	}

	public void setStatusView(RecordStatusView view) {
		statusView = view;
	}

	public void setOnRecordListener(RecordListener listener) {
		recordListener = listener;
	}

	public RecordButton(Context context) {
		super(context);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Runs from every constructor. The Handler is built with no Looper argument, so it is bound to
	 * the thread that builds the view, and any old temp file is deleted before the recorder gets
	 * its path.
	 */
	private void init() {
		setTextColor(Color.DKGRAY);
		handler = new UiHandler();
		audioPath = getTmpAudioPath();
		recorder = new SpeexRecorder(audioPath);
		recorder.setVolumeListener(new RecorderCallback());
	}

	class RecorderCallback implements SpeexRecorder.VolumeListener {
		final RecordButton recordButton = RecordButton.this;

		private RecorderCallback() {
		}

		/**
		 * Posting moves checkTimeout and the status view update onto the handler's thread,
		 * whatever thread the recorder reports from.
		 */
		@Override
		public void onVolumeChanged(final int db) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					checkTimeout();
					statusView.setVolume(db);
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the gesture, so the upward slide used for
			// cancelling keeps reaching this button.
			ViewParent p = getParent();
			if (p != null) {
				p.requestDisallowInterceptTouchEvent(true);
			}
			touchStartY = event.getY();

			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);

			break;

		case MotionEvent.ACTION_MOVE:
			handleMove(event);
			break;

		// A cancelled gesture sends message 2, which stops without the delayed reset step, and
		// tells the listener at once.
		case MotionEvent.ACTION_CANCEL:
			statusView.setVisibility(View.GONE);
			Message msg1 = new Message();
			msg1.what = 2;
			handler.sendMessage(msg1);
			if (recordListener != null) {
				recordListener.onRecordCancelled();
			}
			break;

		case MotionEvent.ACTION_UP:
			statusView.setVisibility(View.GONE);

			// After a timeout, message 3 is already queued by checkTimeout; sending it again would
			// stop a second time.
			if (!timedOut) {
				Message msg2 = new Message();
				msg2.what = 3;
				handler.sendMessage(msg2);
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	// Sliding up far enough switches to "release to cancel"
	private void handleMove(MotionEvent event) {
		float y = event.getY();
		if (!timedOut) {
			// Example: if touchStartY is 500 px and 40 dp is 80 px, y = 400 gives 100 > 80 and
			// selects cancel; sliding back down below that line restores recording.
			if (touchStartY - y > ScreenUtils.dpToPx(getResources(), 40)) {
				cancelSend = true;
				statusView.showCancel();
				setText("松开手指，取消发送");
			}
			else {
				cancelSend = false;
				statusView.showRecording();
				setText("松开 结束");
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void setActivated(boolean activated) {
		if (Build.VERSION.SDK_INT >= 11) {
			super.setActivated(activated);
		}
	}

	/**
	 * Ignored while the recorder is already recording. The timing state is reset and
	 * StartRecordRunnable is posted 500 ms later, so a press released inside that window is undone
	 * when stopRecording removes it.
	 */
	private void startRecording() {

		if (!recorder.isRecording()) {
			setText("松开 结束");

			if (Build.VERSION.SDK_INT >= 11) {
				setActivated(true);
			}
			if (progressRunnable != null) {
				handler.removeCallbacks(progressRunnable);
			}
			startTime = 0;
			timedOut = false;

			statusView.setProgress(0);
			progressRunnable = new StartRecordRunnable(this);

			handler.postDelayed(progressRunnable, 500);
		}
	}

	/**
	 * Restores the idle label, drops a start runnable that has not run yet, and stamps endTime for
	 * the duration. The recorder is touched only while it is recording, so a second call changes
	 * just the label and endTime.
	 */
	private void stopRecording() {

		setText("按住 说话");

		if (Build.VERSION.SDK_INT >= 11) {
			setActivated(false);
		}

		if (progressRunnable != null) {
			handler.removeCallbacks(progressRunnable);
			progressRunnable = null;
		}

		endTime = System.currentTimeMillis();

		if (recorder != null && recorder.isRecording()) {
			recorder.setRecording(false);
			if (recordThread != null)
				recordThread.interrupt();
		}
	}

	/**
	 * Duration is computed in seconds and rounded up: 2300 ms gives 2.3 and reports 3. Anything
	 * under 0.5 s shows a toast instead of a result.
	 */
	final void finishRecording() {
		if (!cancelSend) {
			if (recordListener != null && startTime > 0) {
				double durationSeconds = (endTime - startTime) / 1000.0f;
				if (durationSeconds < 0.5) {
					Toast.makeText(getContext(), "时间太短了", Toast.LENGTH_SHORT)
							.show();
				} else {
					String base64 = AppUtils.encodeFileToBase64(audioPath);
					recordListener.onRecordFinished(base64, (int) Math
							.ceil(durationSeconds));
				}
			}
		}
	}

	/**
	 * Creates the audio folder under the cache dir when needed and removes any leftover file; the
	 * name is fixed, so every button in the app uses the same file.
	 */
	private String getTmpAudioPath() {
		File tmpDir = getContext().getCacheDir();
		File audioDir = new File(tmpDir, "audio");
		if (!audioDir.exists()) {
			audioDir.mkdir();
		}
		File audioFile = new File(audioDir, "message_temp_.spx");

		if (audioFile.exists()) {
			audioFile.delete();
		}
		return audioFile.getAbsolutePath();
	}

	// Updates the progress and stops recording once the time limit is reached
	final void checkTimeout() {
		long currentTime = System.currentTimeMillis();
		if (!timedOut && startTime > 0) {
			statusView.setProgress((int) (currentTime - startTime));
			// Example: startTime 1000 and now 10900 give 9900 > 9800, so the timeout panel
			// appears, marked sent unless the finger is in the cancel zone, and message 3 stops
			// the recording just as a release would.
			if ((currentTime - startTime) > 9800) {
				statusView.showTimeout(!cancelSend);
				timedOut = true;
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}
	}
}
