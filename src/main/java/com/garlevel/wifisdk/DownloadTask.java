/*
 * Runs on a worker thread: it re-attaches the window's progress listener to the shared downloader,
 * then fetches the package into apkFile.
 */
package com.garlevel.wifisdk;

class DownloadTask implements Runnable {
	final FloatWindow owner;

	DownloadTask(FloatWindow owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		HttpDownloader.getInstance().setListener(owner.tipDialogHost);
		HttpDownloader.getInstance().download("https://downloads.example/sdk/app.apk", owner.apkFile, true);
	}
}
