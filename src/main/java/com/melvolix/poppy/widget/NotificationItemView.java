/*
 * Row view for a notification list that inflates its layout into itself and fills the icon, title,
 * content and time views from setters. The setters skip empty or zero input, so a reused row keeps
 * its previous icon, title and time. Content is the one field that hides itself on empty input.
 * The last title passed to any instance is kept in a static field.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.poppy.R;

public class NotificationItemView extends RelativeLayout {

	private Context context;

	/**
	 * Shared by all instances; it holds whatever setTitle last received, including null or empty.
	 */
	public static String lastTitle;

	public NotificationItemView(Context context) {
		super(context);
		this.context = context;
		initViews(this.context);
	}

	private ImageView icon;

	private TextView title;

	private TextView content;

	private TextView time;

	private ImageView moreButton;

	private void initViews(Context context) {
		View view = View.inflate(context, R.layout.item_my_notification, this);
		icon = (ImageView) view.findViewById(R.id.my_notification_list_icon);
		title = (TextView) view.findViewById(R.id.my_notification_list_title);
		content = (TextView) view.findViewById(R.id.my_notification_list_content);
		time = (TextView) view.findViewById(R.id.my_notification_list_time);
		moreButton = (ImageView) view.findViewById(R.id.my_notification_cell_more);
	}

	public void setIcon(int iconRes) {
		// Resource id 0 is skipped, leaving the current image in place.
		if (iconRes != 0)
			icon.setImageResource(iconRes);
	}

	// true 时隐藏“更多”按钮
	public void setMoreVisible(boolean visiable) {
		if (visiable)
			moreButton.setVisibility(GONE);
		else
			moreButton.setVisibility(VISIBLE);
	}

	public void setTime(String time) {
		if (!TextUtils.isEmpty(time))
			this.time.setText(time.trim());
	}

	public void setTitle(String title) {
		// Stored before the empty check, so an empty or null title still replaces the saved one.
		NotificationItemView.lastTitle = title;
		if (!TextUtils.isEmpty(title))
			this.title.setText(title.trim());
	}

	public void setContent(String content) {
		if (!TextUtils.isEmpty(content)) {
			this.content.setText(content.trim());
			this.content.setVisibility(VISIBLE);
		} else
			this.content.setVisibility(GONE);
	}

}
