package com.melvolix.poppy.widget.guide;

import android.view.View;

/**
 * Expects each view's tag to be the Integer index set by showViews. Any other tag fails the cast.
 */
class TagClickListener implements View.OnClickListener {

	final UserGuideManager manager;

	TagClickListener(UserGuideManager userguidemanager) {
		manager = userguidemanager;
	}

	// The first view closes the guide; any other view just removes itself
	public void onClick(View view) {
		if (((Integer)view.getTag()).intValue() == 0) {
			manager.dismiss();
		} else
		{
			// The top view disappears and the one beneath it shows.
			view.setVisibility(View.GONE);
		}
	}
}
