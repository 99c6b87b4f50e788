/*
 * Wraps a non-cancelable progress Dialog with a message and a close button that appears only
 * later. The constructor builds the dialog. show displays it with the button hidden and posts
 * ShowCloseRunnable five seconds ahead, which reveals the button if the dialog is still up and
 * autoClose is set. setMessage updates the text while the dialog is shown.
 */
package com.melvolix.poppy.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.poppy.R;

public class ProgressDialogHelper {
	private Context context;

	Dialog dialog;

	private RelativeLayout dialogView;

	private ImageButton closeButton;

	private Handler handler;

	private String message;

	private TextView messageView;

	/**
	 * Read by ShowCloseRunnable; false keeps the close button hidden after show.
	 */
	private boolean autoClose = true;

	public boolean getAutoClose() {
		return autoClose;
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	public ProgressDialogHelper(Context context, String message) {
		this.context = context;
		this.message = message;
		buildDialog();
	}

	public void buildDialog() {
		dialogView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.widget_progress_dialog, null);
		messageView = (TextView) dialogView.findViewById(R.id.progress_dialog_text);
		closeButton = (ImageButton) dialogView.findViewById(R.id.progress_close_btn);
		closeButton.setOnClickListener(new ProgressCloseClickListener(this));
		this.messageView.setText(message);

		// 手动设置Dialog的style
		this.dialog = new Dialog(context, R.style.MProgressDialog);
		this.dialog.setContentView(dialogView);

		// The Back key and outside touches do not close the dialog.
		this.dialog.setCancelable(false);
	}

	public void show() {
		this.dialog.show();
		closeButton.setVisibility(View.INVISIBLE);
		// Created lazily on the thread of the first show, so its runnables run on that thread's
		// looper.
		if (this.handler == null)
			this.handler = new Handler();
		// Each show posts a new runnable; earlier ones are not removed and may still fire.
		this.handler.postDelayed(new ShowCloseRunnable(this), 5 * 1000);

	}

	final void showCloseButton() {
		this.closeButton.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		// Skipped when the dialog is not showing, so a second call does nothing.
		if (this.dialog.isShowing())
			this.dialog.dismiss();
	}

	public void setMessage(String message) {
		this.message = message;
		this.messageView.setText(message);
	}
}
