/*
 * Shows a notification message in the chat list as plain text: setMessage stores the message and
 * refresh copies its content into the single text view, so findViews must run before setMessage.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.NotificationMessage;

public class ChatMessageNotification extends ChatMessageView
{
	public ChatMessageNotification(Context context)
	{
		super(context);
	}

	public ChatMessageNotification(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	protected NotificationMessage notificationMessage;
	public TextView contentView;
	
	/**
	 * Only the content view is looked up; the base bubble, time and avatar views are not set for
	 * this view.
	 */
	@Override
	public void findViews()
	{
		contentView = (TextView)findViewById(R.id.chat_nofmessage_content);
	}

	@Override
	public BaseMessage getMessage()
	{
		return notificationMessage;
	}

	@Override
	public void setMessage(BaseMessage message)
	{
		// A message of any other type fails this cast with a ClassCastException.
		this.notificationMessage = (NotificationMessage) message; 
		refresh();
	}
	
	@Override
	public void refresh()
	{
		contentView.setText(notificationMessage.getContent());
	}
}
