/*
 * Base row view for one chat message. findViews looks up the bubble, time and avatar and attaches
 * touch and click listeners, and setMessage stores a message and calls refresh; subclasses
 * override these to draw their own message type. The mine flag, read from the layout attribute or
 * set through setMine, chooses between sent and received behaviour.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.R;
import com.melvolix.poppy.model.Chat;
import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.lib.ScreenUtils;

public class ChatMessageView extends LinearLayout
{
	public ViewGroup bubble;
	public TextView timeText;
	protected Context context;
	protected BaseMessage message;
	
	Chat chat;
	private RoundRectImageView avatar;
	protected boolean mine; //是否是我发送的消息

	public ChatMessageView(Context context)
	{
		super(context);
		this.context = context;
	}

	public ChatMessageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatMessageAttribute);
		// Index 0 of ChatMessageAttribute is read as the mine flag, which is false when the
		// attribute is absent.
		boolean mine = a.getBoolean(0, false);
		setMine(mine);
	}

	/**
	 * The layout must already be inflated, since every view here is found by id.
	 */
	public void findViews()
	{
		bubble = (ViewGroup) findViewById(R.id.chat_message_bubble);
		timeText = (TextView) findViewById(R.id.chat_message_time);
		avatar = (RoundRectImageView) findViewById(R.id.chat_message_avatar);
		
		setOnTouchListener(new ChatViewTouchListener(this));
		avatar.setOnClickListener(new ChatViewClickListener(this));
	}
	
	public void setChat(Chat chat)
	{
		this.chat = chat;
	}

	public void setAvatar(String url)
	{
		// For a received message in a chat whose kid starts with "#", the anonymous avatar is
		// shown instead of a loaded image; otherwise the url goes through ScreenUtils.getImageUrl
		// and loads with a default placeholder.
		if (!mine && chat != null && chat.getKid().startsWith("#"))
			avatar.setImageResource(R.drawable.general_icon_avatar_anonymous);
		else
			ImageLoader.getInstance().displayImageWithPlaceholder(context, ScreenUtils.getImageUrl(url), avatar, R.drawable.general_icon_avatar_default);
	}

	public BaseMessage getMessage()
	{
		return message;
	}

	public void setMessage(BaseMessage message)
	{
		this.message = message;
		
		refresh();
	}
	
	public void setMine(boolean mine)
	{
		this.mine = mine;
	}
	
	public void refresh()
	{
	}

	/**
	 * The context must be an Activity; nothing happens when no view has focus or the focused view
	 * has no window token.
	 */
	public void hideKeyboard()
	{
		Activity activity = (Activity) context;
		if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
