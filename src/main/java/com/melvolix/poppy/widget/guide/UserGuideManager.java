/*
 * Shows one-time guide screens in a full-width dialog and records each as seen once it is
 * dismissed. showOverlayWithPadding turns the constructor's views into padded rectangles for an
 * overlay keyed by its class name and adds a close button. showViews instead stacks caller views
 * under a caller key. Both do nothing when the key is disabled. The listeners call dismiss, which
 * relies on a prior show having set dialog and currentKey.
 */
package com.melvolix.poppy.widget.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;

public class UserGuideManager{
	private GuidePreferences prefs;
	private Context context;
	private Dialog dialog;
	private String currentKey;
	private GuideOverlayView overlay;
	private View[] views;
	private Rect[] rects;
	private GuideCallback listener;

	public interface GuideCallback{
		void onShow();
		void onHide();
	}


	public UserGuideManager(Context context,View[] views){
		this.context = context;
		this.views = views;
		// rects is sized once here and refilled on each overlay show, and the overlay keeps a
		// reference to this same array.
		this.rects = new Rect[views.length];
		prefs = new GuidePreferences(context);
	}

	public void showOverlay(GuideOverlayView overlay){
		showOverlayWithPadding(overlay, 2);
	}

	public void showOverlayWithPadding(GuideOverlayView overlay, int padding){
		if( overlay == null )
			return;

		// The overlay's class name serves as its preference key, so each subclass has its own seen
		// flag.
		currentKey = overlay.getClass().getName();
		if( !prefs.isGuideEnabled(currentKey) ){
			return;
		}
		if( listener != null ){
			listener.onShow();
		}

		this.overlay = overlay;
		this.overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)) ;
		this.overlay.setClickable(true);
		this.overlay.setOnClickListener(new OverlayClickListener(this));

		int px = ScreenUtils.dpToPx(context.getResources(), padding);
		for( int i = 0; i < views.length; i++ ) {
			View v = views[i];
			Rect r = new Rect();
			v.getGlobalVisibleRect(r);
			// Each rectangle is moved up by a fixed 25dp and grown by px on every side. Example:
			// if dpToPx gives 50 and 4, a top of 200 and a bottom of 300 become 146 and 254.
			int offset = ScreenUtils.dpToPx(context.getResources(), 25);
			r.top = r.top - offset - px;
			r.bottom = r.bottom  - offset + px;
			r.left = r.left - px;
			r.right = r.right + px;
			rects[i] = r;
			LogUtils.logDebug("UserGuide", "rect: " + String.format("left:%d, right:%d, top:%d, bottom:%d", r.left, r.right, r.top, r.bottom));
		}
		this.overlay.setOriginPoints(rects);

		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		layout.addView(this.overlay);

		ImageButton btnClose = new ImageButton(context);
		btnClose.setImageResource(R.drawable.guide_close_btn);
		btnClose.setBackgroundDrawable(null);
		btnClose.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		layout.addView(btnClose);

		btnClose.setOnClickListener(new CloseButtonListener(this));

		DisplayMetrics dm = new DisplayMetrics();
		Rect r = new Rect();
		// The context must be an Activity, because the code needs its window manager and decor
		// view to read the display size and visible frame.
		Activity a = (Activity)context;
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		a.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		dialog = new Dialog(context, R.style.UserGuideDialog);
		dialog.setContentView(layout);
		// The dialog is cancelable, so the back key cancels it and CancelListener routes that to
		// dismiss.
		dialog.setCancelable(true);
		dialog.getWindow().getAttributes().width = dm.widthPixels;
		// The height leaves out the visible frame's top inset, for example 1920 - 50 = 1870px.
		dialog.getWindow().getAttributes().height = dm.heightPixels - r.top;
		dialog.setOnCancelListener(new CancelListener(this));
		try {
			dialog.show();
		}catch(Exception e){
			return ;
		}
	}

	public void showViews(View[] views, String key){
		if( views == null || views.length == 0 )
			return;

		currentKey = key;
		if( !prefs.isGuideEnabled(currentKey) ){
			return;
		}
		if( listener != null ){
			listener.onShow();
		}

		RelativeLayout layout = new RelativeLayout(context);
		for( int i = 0; i < views.length; i++ ){
			View v = views[i];
			// The tag is the view's index, which TagClickListener reads: index 0 dismisses, and
			// any other view hides itself. Later views are added on top, so taps reveal them from
			// last to first.
			v.setTag(i);
			v.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			v.setClickable(true);
			v.setOnClickListener(new TagClickListener(this));

			layout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			layout.addView(v);
		}

		DisplayMetrics dm = new DisplayMetrics();
		Rect r = new Rect();
		Activity a = (Activity)context;
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		a.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		dialog = new Dialog(context, R.style.UserGuideDialog);
		dialog.setContentView(layout);
		// The dialog is not cancelable, so only a tap that reaches the first view ends this guide.
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().width = dm.widthPixels;
		dialog.getWindow().getAttributes().height = dm.heightPixels - r.top;
		try {
			dialog.show();
		}catch (Exception ex){
			return ;
		}
	}

	public void dismiss(){
		dialog.dismiss();
		LogUtils.logDebug("UserGuide", "UserGuide Hide");
		if( listener != null ){
			listener.onHide();
		}
		// Marking the key false is what keeps the same guide from showing again.
		prefs.disableFor(currentKey);
	}

}
