/*
 * A recording status overlay that inflates widget_record_status_view into itself and switches
 * among three panels: recording, cancel and timeout. Each show method leaves exactly one panel
 * visible. RecordButton drives it: volume levels go to the wave view, elapsed milliseconds go to
 * the progress bar, and the timeout text depends on whether the clip was sent. All child views are
 * looked up once in initViews, which every constructor calls.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvolix.poppy.R;

public class RecordStatusView extends LinearLayout {

	private ViewGroup recordingView;
	private ViewGroup cancelView;
	private WaveView waveView;
	private ProgressBar progressBar;
	private TextView timeoutText;
	private ViewGroup timeoutView;

	public RecordStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public RecordStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public RecordStatusView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root drops the layout params of the XML root, so fill-parent
		// params are set by hand before the view is added.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.widget_record_status_view, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		addView(view);

		recordingView = (ViewGroup) view.findViewById(R.id.record_status_view_recording);
		cancelView = (ViewGroup) view.findViewById(R.id.record_status_view_cancel);
		timeoutView = (ViewGroup) view.findViewById(R.id.record_status_view_timeout);
		timeoutText = (TextView) view.findViewById(R.id.record_status_view_timeout_text);
		waveView = (WaveView) view.findViewById(R.id.record_status_view_wave_view);
		progressBar = (ProgressBar) view.findViewById(R.id.record_status_progressbar);

	}
	
	/**
	 * Each call appends one amplitude sample to the wave; resetWave clears them.
	 */
	public void setVolume(int value) {
		waveView.addAmplitude(value);
	}
	
	/**
	 * RecordButton passes the milliseconds since recording started, from 0 up to just past 9800.
	 */
	public void setProgress(int value) {
		progressBar.setProgress(value);
	}
	
	public void resetWave() {
		waveView.reset();
	}

	public void showRecording () {
		recordingView.setVisibility(View.VISIBLE);
		cancelView.setVisibility(View.GONE);
		timeoutView.setVisibility(View.GONE);
	}
	
	public void showCancel() {
		recordingView.setVisibility(View.GONE);
		cancelView.setVisibility(View.VISIBLE);
		timeoutView.setVisibility(View.GONE);
	}
	
	/**
	 * sent selects which of the two timeout messages appears; RecordButton passes true unless the
	 * finger is in the cancel zone.
	 */
	public void showTimeout(boolean sent) {
		recordingView.setVisibility(View.GONE);
		cancelView.setVisibility(View.GONE);
		timeoutView.setVisibility(View.VISIBLE);
		if (sent) {
			timeoutText.setText("说话超时，已发送");
		}
		else {
			timeoutText.setText("说话超时，取消发送");		
		}
	}
}
