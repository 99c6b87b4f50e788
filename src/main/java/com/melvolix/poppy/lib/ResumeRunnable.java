/*
 * Polls every 50 ms until the worker stops, then posts a RestartRunnable to the callback.
 */
package com.melvolix.poppy.lib;

class ResumeRunnable implements Runnable {

	final AsyncHttpConnection outer;

	ResumeRunnable(AsyncHttpConnection connection) {
		outer = connection;
	}

	@Override
	public void run() {
		// wait for last request thread to finish
		try {
			while(outer.worker.isRunning()){
				LogUtils.logDebug("MHttpConnection","last thread is running, sleep 50ms");
				Thread.sleep(50);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Cleared first so the new thread's loop does not stop at once.
		outer.paused = false;

		outer.callback.post(new RestartRunnable(this));
	}

}
