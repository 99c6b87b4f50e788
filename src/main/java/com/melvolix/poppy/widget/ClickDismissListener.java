/*
 * Wraps a click listener so that an ActionSheet item first runs the caller's handler and then
 * plays the sheet's hide animation.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class ClickDismissListener implements View.OnClickListener {

	final ActionSheet owner;

	final View.OnClickListener listener;

	ClickDismissListener(ActionSheet owner, View.OnClickListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The wrapped handler runs first; if it throws, hideAnimation is never reached.
		this.listener.onClick(v);
		this.owner.hideAnimation();
	}
}
