/*
 * Click handler that, whatever view was tapped, starts the hide animation of the action sheet it
 * was built with.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class AdapterClickListener implements View.OnClickListener {

	final ActionSheet adapter;
	
	AdapterClickListener(ActionSheet adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		adapter.hideAnimation();

	}

}
