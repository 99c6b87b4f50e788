/*
 * Shows an inflated layout in a full-width PopupWindow just below an anchor view, with a light dim
 * and a slide-in on show and a slide-out before closing. The layout's root fills the popup and its
 * first child is the sliding content; a click on the root calls dismiss through
 * PopupOverlayClickListener. show sizes and opens the window, fires the callback and posts
 * ShowDimRunnable to dim and slide in. dismiss slides the content out, and
 * DismissAnimationListener then closes the window and fires onDismiss. The context must be an
 * Activity, since show casts it.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.melvolix.poppy.R;

public class DropDownPopup {

	private Context context;

	PopupWindow popupWindow;

	public boolean showing = false;

	View rootView;

	private View contentView;

	PopupCallback callback;

	public DropDownPopup(Context context, int layoutId) {
		this.context = context;

		rootView = LayoutInflater.from(this.context).inflate(layoutId, null);

		initPopup();
	}

	private void initPopup() {
		popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(null);

		// The window animation style is applied only on API level 14 and above.
		if (Build.VERSION.SDK_INT > 13)
			// 设置popupWindow出现和PupupWindow消失的动画
			popupWindow.setAnimationStyle(R.style.AnimationNormalFade);

		rootView.setOnClickListener(new PopupOverlayClickListener(this));

		// The inflated root must be a ViewGroup; its first child is the view that slideIn and
		// dismiss animate.
		contentView = ((ViewGroup) rootView).getChildAt(0);
	}

	public void show(View parent) {
		showing = true;

		DisplayMetrics dm = new DisplayMetrics();
		Rect frame = new Rect();
		Activity activity = ((Activity) context);
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// frame.top is the top of the visible area below the status bar; with screen height 1920,
		// frame top 60 and anchor height 120, the popup height becomes 1740.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// 设置PopupWindow的高度为锚点下方的可见区域
		popupWindow.setHeight(dm.heightPixels - frame.top - parent.getHeight());
		// The window is shown before ShowDimRunnable is posted, so the runnable runs on a later
		// turn of the main loop, after the window is attached, and slideIn can read the content's
		// measured height.
		popupWindow.showAsDropDown(parent);
		if (callback != null)
			callback.onShow();

		// 显示半透明背景并开始下滑动画
		rootView.postDelayed(new ShowDimRunnable(this), 0);
	}

	// 内容从上方滑入
	final void slideIn() {
		// The content starts one full measured height above its place and decelerates to rest over
		// 200 ms; a height of 300 moves it from -300 to 0.
		float ossetY = contentView.getMeasuredHeight();
		TranslateAnimation trans = new TranslateAnimation(0.0f, 0.0f, -ossetY, 0.0f);
		trans.setDuration(200);
		trans.setInterpolator(new DecelerateInterpolator());
		contentView.startAnimation(trans);
	}

	// 内容向上滑出
	public void dismiss() {
		// showing is cleared at once, while the window stays open until the 200 ms slide-out ends.
		showing = false;

		float ossetY = contentView.getMeasuredHeight();
		TranslateAnimation trans = new TranslateAnimation(0.0f, 0.0f, 0.0f, -ossetY);
		trans.setDuration(200);
		trans.setAnimationListener(new DismissAnimationListener(this));
		contentView.startAnimation(trans);
	}

	public void setOnItemClickListener(int id, View.OnClickListener listener) {
		View view = rootView.findViewById(id);
		// Ids missing from the layout are ignored without error.
		if (view != null)
			view.setOnClickListener(listener);
	}

	public View findItemView(int id) {
		return rootView.findViewById(id);
	}

	public void setCallback(PopupCallback callback) {
		this.callback = callback;
	}

	public interface PopupCallback {
		public void onShow();

		public void onDismiss();
	}

	// 上滑结束后关闭窗口
	static class DismissAnimationListener implements Animation.AnimationListener {
		final DropDownPopup owner;

		DismissAnimationListener(DropDownPopup owner) {
			this.owner = owner;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The window closes first, then onDismiss fires if a callback was set.
			owner.popupWindow.dismiss();
			if (owner.callback != null)
				owner.callback.onDismiss();
		}
	}
}
