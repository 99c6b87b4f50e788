/*
 * Pops up a full-width bar of comment actions for one target id: close, send one or ten flowers,
 * and report. The class is its own click listener and dispatches by view id in onClick. Flower and
 * report requests go through DiscoverManager with callbacks that toast the result or mark the
 * report button selected. setTargetId must be called before the buttons are used, since every
 * request takes the stored id. Either show method measures the content, places it, fires onShow
 * and clears the report button's selection.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.DeviceUtils;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.DiscoverManager;

public class CommentToolsBox implements OnClickListener {

	private PopupWindow popupWindow;
	private Context context;
	private View contentView;
	private CommentToolsListener listener;
	private DiscoverManager api;
	public boolean shown = false;
	private ImageButton informButton;
	private String targetId;

	public void setListener(CommentToolsListener listener) {
		this.listener = listener;
	}

	public CommentToolsBox(Context context, int layout) {
		this.context = context;
		this.contentView = LayoutInflater.from(this.context).inflate(layout, null);
		this.api = new DiscoverManager(context);
		configure();
	}
	
	private void configure() {
		
		popupWindow = new PopupWindow(
				contentView, 
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT, 
				false);
		
		popupWindow.setAnimationStyle(R.style.AnimationComment);
		popupWindow.setOutsideTouchable(true);
		contentView.findViewById(R.id.close).setOnClickListener(this);
		contentView.findViewById(R.id.comment_tools_flowers1).setOnClickListener(this);
		contentView.findViewById(R.id.comment_tools_flowers10).setOnClickListener(this);
		informButton = (ImageButton) contentView.findViewById(R.id.comment_tools_inform);
		informButton.setOnClickListener(this);
		contentView.findViewById(R.id.close).setOnClickListener(this);
	}
	
	public void setTargetId(String id) {
		this.targetId = id;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			dismiss();
			break;
		case R.id.comment_tools_flowers1:
			sendFlowers(targetId, 1);
			break;
		case R.id.comment_tools_flowers10:
			sendFlowers(targetId, 10);
			break;
		case R.id.comment_tools_inform:
			api.sendBadReceipt(targetId, new InformCallback());
			break;

		default:
			break;
		}
	}

	public void showAtBottom(View v) {
		shown = true;
		contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		Point size = ScreenUtils.getScreenSize((Activity)context);
		// Puts the bar's bottom at the bottom of the screen; a screen height of 1920 and a bar
		// height of 300 give y = 1620. The context must be an Activity for the cast.
		int y = size.y - contentView.getMeasuredHeight();
		popupWindow.showAtLocation(v.getRootView(), Gravity.NO_GRAVITY, 0, y);
		if (listener != null) listener.onShow();
		// Each showing starts with the report button unselected; only a successful report selects
		// it again.
		informButton.setSelected(false);
	}

	public void showAbove(View anchor) {
		shown = true;
		Point point = ScreenUtils.getViewPosition(anchor);
		contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int y = point.y - contentView.getMeasuredHeight();
		// With a navigation bar the bar is raised a further 48dp: an anchor top of 1000, a bar of
		// 300 and a density of 3 give 1000 - 300 - 144 = 556.
		if (DeviceUtils.hasNavigationBar()) {
			y -= ScreenUtils.dpToPx(anchor.getResources(), 48);
		}
		popupWindow.showAtLocation(anchor.getRootView(), Gravity.NO_GRAVITY, 0, y);
		if (listener != null) listener.onShow();
		informButton.setSelected(false);
	}
	
	public void dismiss() {
		shown = false;
		popupWindow.dismiss();
		if (listener != null) listener.onHide();
	}
	
	public class InformCallback implements ResultCallback {

		@Override
		public void onSuccess(Object result) {
			LogUtils.logDebug("CommentToolsBox", "[informImageButton]  setSelected  ");
			// Marks the report as done on screen; on an error the button stays unselected.
			informButton.setSelected(true);
			com.umeng.a.f.a(context, "V4_Discover_Hall_SendRubbish");
		}

		@Override
		public void onError(String reason) {
		}
	}
	
	private void sendFlowers(String target, int amount) {
		api.sendFlowers(target, amount, new FlowerSendCallback(amount));
	}
	
	public class FlowerSendCallback implements ResultCallback {

		/**
		 * Kept per request so the success toast reports the amount actually sent, 1 or 10.
		 */
		private int flowerCount = 0;
		
		public FlowerSendCallback(int flowerCount) {
			this.flowerCount = flowerCount;
		}
		
		@Override
		public void onSuccess(Object result) {
			Toast.makeText(context, "送花X" + flowerCount, Toast.LENGTH_SHORT).show();
			com.umeng.a.f.a(context, "V4_Discover_Hall_SendFlower" + flowerCount);
		}

		@Override
		public void onError(String reason) {
			// The failure reason from the manager is shown as-is.
			Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
		}
	}
	
	public interface CommentToolsListener {
		void onShow();
		void onHide();
	}
}
