/*
 * Builds a bottom action sheet inside a full-window PopupWindow: a title row, one button row per
 * addItem call, and a cancel row that show() appends. The constructor inflates the layout and
 * sizes every row to 45dp. addItem must run before show, because show appends the cancel row last
 * and then opens the window. Opening and closing slide the container vertically by its measured
 * height. When the hide slide ends, the window is dismissed and onHide is reported to the
 * listener.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.os.Build.VERSION;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;

public class ActionSheet {
	
	private View anchorView;
	private Context context;
	private View rootView;
	PopupWindow popupWindow;
	LinearLayout container;
	private TextView titleView;
	/**
	 * Height in dp shared by the title row, each item row and the cancel row; it is converted once
	 * to pixels into itemHeight.
	 */
	private final int titleHeightDp = 45;
	private final int topMarginDp = 15;
	private int itemHeight = 0;
	ActionSheetListener listener;
	/**
	 * Set true as soon as show() starts and false as soon as the hide slide begins, not when the
	 * window actually closes.
	 */
	public boolean shown = false;;
	
	public ActionSheet(Context context, View anchor) {
		anchorView = anchor;
		itemHeight = ScreenUtils.dpToPx(context.getResources(), titleHeightDp);
		rootView = LayoutInflater.from(context).inflate(R.layout.actionsheet_container, null);
		container = (LinearLayout) rootView.findViewById(R.id.ly_action_sheet_container);
		titleView = (TextView) container.findViewById(R.id.ly_action_sheet_title);
		// Forces the title row to the same pixel height as the item rows.
		container.findViewById(R.id.ll_titile_container).getLayoutParams().height = itemHeight;
		this.context = context;
		rootView.setOnClickListener(new CloseClickListener(this));
	}
	
	public void addItem(String title, OnClickListener listener) {
		ViewGroup b = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.actionsheet_button, null);
		
		Button button = (Button) b.findViewById(R.id.btn_action_sheet_action);
		button.setText(title);
		
		button.setOnClickListener(new ClickDismissListener(this, listener));
		// Items stack below the title in call order, each full width and itemHeight tall.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
		container.addView(b, lp);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void show() {
		shown = true;
		ViewGroup c = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.actionsheet_cancel, null);
		Button cancelButton = (Button) c.findViewById(R.id.btn_action_sheet_cancel);
		cancelButton.setText(context.getString(R.string.action_sheet_cancel));
		cancelButton.setOnClickListener(new AdapterClickListener(this));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
		// The cancel row sits 15dp below the last item.
		lp.topMargin = ScreenUtils.dpToPx(context.getResources(), topMarginDp);
		container.addView(c, lp);
		// MATCH_PARENT in both directions and a location of 0,0 make the popup cover the whole
		// window of the anchor's root view.
		popupWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(null);
		
		// The animation style is applied only when the SDK level is 14 or above.
		if (VERSION.SDK_INT > 13) popupWindow.setAnimationStyle(R.style.ActionSheetStyle);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(anchorView.getRootView(), Gravity.NO_GRAVITY, 0, 0);
		// Posting with zero delay runs the task on a later pass of the container's message queue,
		// after the popup has been shown.
		container.postDelayed(new ReloadTask(this), 0);
		
		if (listener != null) listener.onShow();
	}
	
	/**
	 * Slides the container up to its resting place over 200 ms, slowing at the end, from an offset
	 * equal to its measured height; a 300 px tall container starts 300 px lower. If it has not
	 * been measured yet, the height is 0 and nothing moves.
	 */
	final void showAnimation() {
		float from = container.getMeasuredHeight();
		float to = 0f;
    	Animation animation = new TranslateAnimation(0f, 0f, from, to);
    	animation.setDuration(200);
    	animation.setInterpolator(new DecelerateInterpolator());
    	container.startAnimation(animation);
	}
	
	/**
	 * Reverses showAnimation, without an interpolator. The window is not dismissed here but by
	 * HideAnimationListener when the slide ends, so the sheet stays on screen for the 200 ms.
	 */
	final void hideAnimation() {
		shown = false;
		float from = 0f;
		float to = container.getMeasuredHeight();
		Animation animation = new TranslateAnimation(0f, 0f, from, to);
    	animation.setDuration(200);
    	animation.setAnimationListener(new HideAnimationListener(this));
    	container.startAnimation(animation);
	}
	
	public interface ActionSheetListener {
		void onShow();
		void onHide();
	}

	// 下滑结束后关闭窗口
	static class HideAnimationListener implements Animation.AnimationListener {
		final ActionSheet owner;

		HideAnimationListener(ActionSheet owner) {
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
			owner.popupWindow.dismiss();
			if (owner.listener != null) owner.listener.onHide();
		}
	}
}
