/*
 * Runnable that ends a recording by calling finishRecording on the RecordButton reached through
 * its UiHandler.
 */
package com.melvolix.poppy.widget;

class ResetRecordRunnable implements Runnable {
	final RecordButton.UiHandler owner;

	ResetRecordRunnable(RecordButton.UiHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.recordButton.finishRecording();
	}
}
