/*
 * A RelativeLayout that reports size changes and can block layout requests. Each size change posts
 * a ResizeLayoutRunnable with the old and new heights, so that work runs after onSizeChanged
 * returns rather than inside it. While layoutSuppressed is true, requestLayout calls are dropped.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {

	public interface SizeChangeListener {
		public void onSizeSettled();
		public void onHeightChanged(int height);
	}
	
	SizeChangeListener sizeChangeListener;
	private Handler handler;
	
	public boolean layoutSuppressed = false;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Created on the first size change, which arrives on the UI thread, so the Handler binds
		// to that thread's looper.
		if (handler == null) {
			handler = new Handler();
		}
		handler.post(new ResizeLayoutRunnable(this,  oldh,  h));
	}

	@Override
	public void requestLayout() {
		if (!layoutSuppressed) {
			super.requestLayout();
		}
	}
	
	public void setSizeChangeListener(SizeChangeListener listener) {
		this.sizeChangeListener = listener;
	}

}
