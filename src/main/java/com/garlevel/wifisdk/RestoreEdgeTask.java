/*
 * Re-docks the float after the 5 s delay that a tap schedules. x snaps to 0 or screenWidth by
 * half, and updatePosition brings back the edge icon.
 */
package com.garlevel.wifisdk;

class RestoreEdgeTask implements Runnable {
	final FloatWindow owner;

	RestoreEdgeTask(FloatWindow owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.layoutParams.x > owner.screenWidth / 2) {
			owner.updatePosition(owner.floatView, owner.screenWidth, null, null, null);
		} else {
			owner.updatePosition(owner.floatView, 0, null, null, null);
		}
	}
}
