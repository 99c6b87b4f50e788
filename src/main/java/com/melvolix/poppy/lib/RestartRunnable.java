/*
 * Replaces the worker with an append-mode RequestThread seeded with savedContent, reporting
 * straight to the callback.
 */
package com.melvolix.poppy.lib;

class RestartRunnable implements Runnable {

	final ResumeRunnable parent;

	RestartRunnable(ResumeRunnable tocall) {
		parent = tocall;
	}

	@Override
	public void run() {
		parent.outer.worker = parent.outer.new RequestThread(parent.outer.callback, true, parent.outer.savedContent);
		parent.outer.worker.start();
	};

}
