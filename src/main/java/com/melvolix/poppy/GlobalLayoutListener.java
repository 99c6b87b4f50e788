/*
 * Global layout callback bound to a chat conversation activity; each layout pass returns without
 * changing anything.
 */
package com.melvolix.poppy;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
	final ChatConversationActivity activity;
	
	GlobalLayoutListener(ChatConversationActivity activity){
		this.activity = activity;
	}
	
	public void onGlobalLayout(){
	}
}
