/*
 * Callbacks for a download's start, its progress in bytes out of the total, a failure and
 * completion.
 */
package com.garlevel.wifisdk;

/**
 * 下载状态的界面回调，由 UiDownloadListener 在主线程调用。
 */
public interface DialogListener {

	void onDownloadStart();

	void onProgress(int curSize, int totalSize);

	void onError(String error);

	void onComplete();
}
