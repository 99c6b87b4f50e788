/*
 * Handler owned by TileBitmapLayout that, on message code 1, takes the layout out of its parent
 * view.
 */
package com.melvolix.poppy.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

class RemoveViewHandler extends Handler {
	final TileBitmapLayout layout;
	
	RemoveViewHandler(TileBitmapLayout layout) {
	    this.layout = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			try {
				ViewGroup pv = (ViewGroup) layout.getParent();
				pv.removeView(layout);
			} catch (Exception e) {
				e.printStackTrace();
				layout.setVisibility(View.GONE);
			}
			break;
		}
	}
}
