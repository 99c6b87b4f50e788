/*
 * Moves the downloader's background-thread callbacks onto the main thread: each callback posts a
 * small Runnable to a main-looper Handler, and that Runnable forwards the event to the
 * DialogListener as it stands when it runs. Errors fall back to the FloatWindow when no listener
 * is set.
 */
package com.garlevel.wifisdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UiDownloadListener implements HttpDownloader.CancellableCallback {

	DialogListener listener;

	@Override
	public void onCancel() {

	}

	private boolean cancelled = false;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Setting this to true makes a running download stop after its current chunk and return
	 * CANCELED.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	private Handler handler = null;
	Context context = null;
	FloatWindow callback = null;

	private String tag = UiDownloadListener.class.getSimpleName();

	public UiDownloadListener(Context context) {
		handler = new Handler(Looper.getMainLooper());
		this.context = context;
	}

	public void setCallback(FloatWindow back) {
		this.callback = back;
	}

	public void setListener(DialogListener listener) {
		this.listener = listener;
	}

	public void onProgress(int curSize, int totalSize) {
		LogUtil.log(tag, "文件已经下载==" + curSize + "  " + totalSize);
		handler.post(new ProgressRunnable(this, curSize, totalSize));
	}

	public void onComplete() {
		if (handler != null)
			handler.post(new InstallRunnable(this));
	}

	@Override
	public void onError(String error) {
		if (handler != null)
			handler.post(new ErrorRunnable(this, error));
	}

	@Override
	public void onStart() {
		if (handler != null)
			handler.post(new CompleteRunnable(this));
	}

}
